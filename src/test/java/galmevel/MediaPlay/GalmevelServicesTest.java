/*
 * Exercises GalmevelEnvironment after AppRunner has set the SDK up, with a tear-down after each
 * test. It covers the channel-list callback and cache, the channels API list, and the viewed and
 * favourite stores, filled by playing and by direct SQL. It also checks brightness reaching the
 * player window, the EPG manager's alarm-driven polls, bulk downloads through the data loader, and
 * that one tear-down releases everything after repeated set-ups. Results that arrive later are
 * awaited with AppRunner.waitFor. The private EPG manager is reached by reflection on
 * GalmevelEnvironment's static instance field.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.callatix.gtv.AppRunner;

import galmevel.manager.EpgUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiUrls;
import unnamed.DeviceInfo2;
import unnamed.NetworkManager;
import unnamed.ProgramInfo;
import unnamed.UserUtils;

@RunWith(RobolectricTestRunner.class)
public class GalmevelServicesTest {
	private Application app;

	@Before
	public void setUp() {
		// The app is started before the SDK is set up; every test begins with the SDK running and
		// relies on tearDown to release it.
		AppRunner.start();
		app = RuntimeEnvironment.getApplication();
		AppRunner.setUpSdk();
	}

	@After
	public void tearDown() {
		AppRunner.tearDownSdk();
	}

	@Test
	public void channelListsComeFromTheSdkServers() throws Exception {
		final List<ArrayList> loaded = new ArrayList<ArrayList>();
		// The first call returns null and delivers the list only through the callback; waitFor
		// then blocks until exactly one delivery has arrived.
		assertNull(GalmevelEnvironment.fetchChannelList(new GalmevelEnvironment.ChannelListCallback() {
			public void onChannelsLoaded(ArrayList array) {
				loaded.add(array);
			}
		}));
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() == 1;
			}
		}));
		// AllLiveList.xml's four channels, then the same list at once
		ArrayList list = loaded.get(0);
		assertEquals(4, list.size());
		assertEquals("ZXZCVXVM", ((ProgramInfo) list.get(0)).cpName);
		assertEquals("GTV电竞直播", ((ProgramInfo) list.get(0)).name);
		// assertSame, not equals: once loaded, a call with no callback must hand back the very
		// list the callback received.
		assertSame(list, GalmevelEnvironment.fetchChannelList(null));
		// the app's channels from the channels API
		ArrayList channels = GalmevelEnvironment.getDChannelList();
		assertEquals(4, channels.size());
		assertEquals(103, ((ProgramInfo) channels.get(2)).videoId);
		assertEquals("ZXZCJSDT", ((ProgramInfo) channels.get(2)).identifier);
	}

	@Test
	public void thePlayerRecordsWhatItPlaysAndTakesTheBrightness() throws Exception {
		// The shadow player can only prepare a source it has media info for: 10000 ms long, with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.media-host.example/video/demo1.m3u8"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// startPlay launches from a throwaway host activity. The started intent is built into a
		// real VideoActivity so that playing records the channel as viewed.
		GalmevelEnvironment.startPlay(Robolectric.setupActivity(Activity.class), "ZXZCVXVM");
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, AppRunner.nextStarted())
				.setup();
		// getAllViewed stays null until the player's entry for channel 101 has been written.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GalmevelEnvironment.getAllViewed() != null;
			}
		}));
		// a favourite the store holds from an earlier run (nothing in the SDK adds one)
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("galmevel_local.db").getPath(), null, 0);
		// The row goes in through SQLite directly, and the database is closed before the SDK reads
		// it back.
		db.execSQL("insert into favorite (videoid, name, cpname, addtime) values (102, 'GTV赛事重播', 'ZXZCSSCB', 1)");
		db.close();
		assertEquals(101, ((ProgramInfo) GalmevelEnvironment.getAllViewed().get(0)).videoId);
		assertEquals("ZXZCSSCB", ((ProgramInfo) GalmevelEnvironment.getAllFavorite().get(0)).cpName);
		// Deletes take the video id as a string and return true when an entry went; an emptied
		// store then reads as null, not as an empty list.
		assertTrue(GalmevelEnvironment.deleteViewed("101"));
		assertTrue(GalmevelEnvironment.deleteFavorite("102"));
		assertNull(GalmevelEnvironment.getAllViewed());
		assertNull(GalmevelEnvironment.getAllFavorite());
		// the host's brightness reaches the player's window and is kept
		GalmevelEnvironment.setVideoScreenBrightness(0.3F);
		// The new brightness only reaches the window once the main looper runs what is queued on
		// it, so it is idled before the window is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A delta of 0 demands the exact float 0.3F, both in the window attributes and from the
		// getter.
		assertEquals(0.3F, video.get().getWindow().getAttributes().screenBrightness, 0F);
		assertEquals(0.3F, GalmevelEnvironment.getVideoScreenBrightness(), 0F);
	}

	@Test
	public void theEpgIsPolledOnItsAlarmUntilTearDownAndALaterSetUpStartsFresh() throws Exception {
		final List<JSONObject> told = new ArrayList<JSONObject>();
		// Reads the manager the current set-up created, so listeners attach to the object that
		// really polls.
		EpgUpdateManager epg = epg();
		// setUp's own poll
		assertEquals(1, updates(epg, told));
		// getCurrentEpg picks channel 101's current programme out of the first result.
		assertEquals("总决赛直播", UserUtils.getCurrentEpg(101, told.get(0)).name);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the first scheduled alarm must cause exactly one more poll, so the listener's
		// list grows to two.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() == 2;
			}
		}));
		// Released here rather than in @After; the fresh set-up below leaves tearDown something to
		// release.
		GalmevelEnvironment.tearDown();
		// receivers, alarm and stores are let go
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName() + ".epg.update")));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("galmevel.Media.VideoEngine")));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// A null cpuinfo shows the device store was cleared along with the receivers and the
		// alarm.
		assertNull(DeviceInfo2.getInstance().getString("cpuinfo"));
		// a later setUp builds a fresh manager, which polls at once
		AppRunner.setUpSdk();
		EpgUpdateManager fresh = epg();
		// A set-up after tear-down must build a new manager, not reuse the released one.
		assertNotSame(epg, fresh);
		assertEquals(1, updates(fresh, new ArrayList<JSONObject>()));
		// The old listener still has two results, so the released manager was not polled again by
		// the fresh set-up.
		assertEquals(2, told.size());
	}

	@Test
	public void aBulkDownloadHandsOverItsItemsId() throws Exception {
		// Copy-on-write because onBulkData may be called off the test thread while waitFor reads
		// the list.
		final List<Integer> ids = new CopyOnWriteArrayList<Integer>();
		// URLs and ids pair by index: the single URL carries id 7, which the listener must get
		// back with its data.
		assertTrue(GalmevelEnvironment.getDataLoader().postBulkTask(new NetworkManager.BulkTask(
				new String[] { ApiUrls.getAllLiveListUrl() }, new int[] { 7 }, new NetworkManager.OnBulkListener() {
					public void onBulkData(byte[] data, int id) {
						ids.add(id);
					}
				})));
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ids.size() == 1;
			}
		}));
		assertEquals(7, (int) ids.get(0));
	}

	@Test
	public void oneTearDownLetsGoOfTheSdkHoweverOftenItWasSetUp() throws Exception {
		// TVLiveActivity sets the SDK up again on each tap
		AppRunner.setUpSdk();
		// One tear-down after two set-ups, the @Before one and this one, must still cancel every
		// alarm and unregister the EPG receiver.
		AppRunner.tearDownSdk();
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName() + ".epg.update")));
	}

	private static EpgUpdateManager epg() {
		// The field names instance and epgUpdateManager are resolved at run time, so renaming
		// either field breaks this lookup without a compile error.
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GalmevelEnvironment.class, "instance"),
				"epgUpdateManager");
	}

	/** Listens to the manager; the number of results it was told once its first poll is in. */
	private static int updates(EpgUpdateManager epg, final List<JSONObject> told) throws Exception {
		epg.addListener(new EpgUpdateManager.EpgListener() {
			public void onEpgUpdated(JSONObject result) {
				told.add(result);
			}
		});
		// The waitFor result is ignored: on a timeout the count returned is 0, and the caller's
		// assertEquals fails instead.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() > 0;
			}
		});
		// Returning the count instead of a boolean lets callers assert that exactly one result
		// arrived.
		return told.size();
	}
}
