package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.callatix.gtv.Activity.TVLiveActivity;
import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.MediaPlay.VideoActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
	private Application app;

	@Before
	public void setUp() {
		AppRunner.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppRunner.tearDownSdk();
	}

	/** Once the analytics host holds count records whose key has that value: each one's event and Login_ID. */
	private static List<String> posted(final String key, final String value, final int count) throws Exception {
		final List<String> found = new ArrayList<String>();
		// The result of waitFor is not checked here: if the count is never reached, the caller
		// sees a failed size assertion or an index error on the short list.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray all = new JSONArray(new String(new URL("http://analytics.example/index.php").openStream()
						.readAllBytes(), "UTF-8"));
				// found is refilled on every poll, so it holds the matches of the latest poll and
				// never an accumulation across polls.
				found.clear();
				for (int i = 0; i < all.length(); i++) {
					JSONObject r = all.getJSONObject(i);
					if (value.equals(r.optString(key))) {
						// The fallback argument is evaluated first, so every record must carry
						// ACTION_TYPE or getString throws. EventId wins when it is there. For
						// example, a custom event gives "tv_icon <login>".
						found.add(r.optString("EventId", r.getString("ACTION_TYPE")) + " " + r.getString("Login_ID"));
					}
				}
				// The count must match exactly, so finding more matches than expected also keeps
				// it waiting.
				return found.size() == count;
			}
		});
		return found;
	}

	@Test
	public void aSessionsStartEventsVideoAndExitArePosted() throws Exception {
		// ShadowMediaPlayer needs media info for a URL before a player can prepare it: here 10000
		// ms long, with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.media-host.example/video/demo1.m3u8"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// the TV icon sets the SDK up and plays; the app logs an event of its own
		AppRunner.launch(TVLiveActivity.class).findViewById(R.id.ll_tv_icon).performClick();
		// The click only starts VideoActivity by intent, which Robolectric does not run, so the
		// activity is built from the next started intent and set up through resume.
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, AppRunner.nextStarted())
				.setup();
		EventTracker.logEvent(app, "tv_icon");
		// The login is the second word of the custom event's record. The session then holds three
		// records under it: start, tv_icon and the video's View.
		String login = posted("EventId", "tv_icon", 1).get(0).split(" ")[1];
		assertEquals(3, posted("Login_ID", login, 3).size());
		// Pausing, stopping and destroying the player's activity adds the fourth record,
		// player_stop.
		video.pause().stop().destroy();
		assertEquals(4, posted("Login_ID", login, 4).size());
		// Tearing the environment down adds exit, the fifth record, which completes the list
		// checked below.
		GalmevelEnvironment.tearDown();
		List<String> session = posted("Login_ID", login, 5);
		for (String event : new String[] { "start", "tv_icon", "View", "player_stop", "exit" }) {
			assertTrue(session.toString(), session.contains(event + " " + login));
		}
	}

	@Test
	public void whatCouldNotBeSentAndCrashReportsGoOutAtTheNextStartAndAreRemoved() throws Exception {
		AppRunner.setUpSdk();
		// the analytics host cannot be reached: the event is kept
		EventTracker.tracker.serverUrl = "http://analytics.invalid/index.php?m=Api&a=saveAction&e=android&data=";
		EventTracker.logEvent(app, "offline_event");
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataStore.getInstance().getDataByStatus(1001) != null;
			}
		}));
		// what CrashHandler records of an uncaught exception before the process ends
		EventTracker.reportCrash(app, "java.lang.IllegalStateException: lost stream");
		// Checked without waiting, so reportCrash must have stored the report before it returns.
		assertNotNull(DataStore.getInstance().getDataByStatus(-2));
		GalmevelEnvironment.tearDown();
		AppRunner.setUpSdk();
		assertEquals(1, posted("EventId", "offline_event", 1).size());
		assertEquals(1, posted("exceptionMessage", "java.lang.IllegalStateException: lost stream", 1).size());
		// All three statuses must empty out, so a sent record has to be removed from the store,
		// not merely given another status.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DataStore store = DataStore.getInstance();
				return store.getDataByStatus(1001) == null && store.getDataByStatus(1000) == null
						&& store.getDataByStatus(-2) == null;
			}
		}));
	}

	/** A video stopped right after it started, while the worker is still busy with an earlier record. */
	@Test
	public void aVideoStoppedAtOnceStillPostsItsStartRecord() throws Exception {
		AppRunner.setUpSdk();
		AnalyticsReporter reporter = EventTracker.tracker;
		// the worker posts the earlier record, then waits for the store: the video's records queue behind it
		synchronized (DataStore.getInstance()) {
			reporter.trackCustomEvent(app, "before_video");
			// Both video calls get a raw, empty map and the same flag string.
			reporter.startVideo(new HashMap(), "stub_video_flag");
			reporter.stopVideo("stub_video_flag");
		}
		String login = reporter.getLoginId();
		// Four records are expected for this login: the session start, the custom event, and the
		// video's View and player_stop.
		List<String> session = posted("Login_ID", login, 4);
		for (String event : new String[] { "start", "before_video", "View", "player_stop" }) {
			assertTrue(session.toString(), session.contains(event + " " + login));
		}
	}
}
