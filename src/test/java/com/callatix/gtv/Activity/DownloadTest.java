/*
 * Robolectric tests for video downloads, end to end. They cover queueing from the search list
 * under wifi and mobile-data rules, the manager screen restoring unfinished downloads from the
 * database, and the fixed-file test screen. They also cover the hero video tab. The tests share
 * static state in ResConstant: listUrl holds the URLs still pending, and mp4Task maps a URL to its
 * task. They also share the nodownload and hasdownload tables read through DBHelper, and files
 * written under the external storage test directory. Each finished file is compared byte for byte
 * with the stub of the same name under stubs/data/files, and done polls listUrl to tell when a
 * download has ended.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.callatix.gtv.Activity.ChildActivity.HeroVideoStrategyActivity;
import com.callatix.gtv.Activity.ChildActivity.SavedActivity;
import com.callatix.gtv.AppRunner;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.bean.DownLoadMP4Bean;
import com.callatix.gtv.database.DBHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Base of every stubbed video URL; FILES holds the same files by name, the bytes each download
	 * must match.
	 */
	private static final String VIDEO = "http://files.media-host.example/video/";
	private static final File FILES = new File("stubs/data/files/files.media-host.example/video");
	private GTVApplication app;
	/**
	 * External storage root; downloads land in its test subdirectory.
	 */
	private File root;

	@Before
	public void setUp() {
		AppRunner.start();
		// a new process: the download lists start empty
		ResConstant.listUrl.clear();
		ResConstant.hasDownListUrl.clear();
		ResConstant.mapTask.clear();
		ResConstant.mp4Task.clear();
		ResConstant.currentVideo.clear();
		// Resets the shared Presenter page, which an earlier test may have moved.
		Presenter.sharePresenter().setPage(1);
		app = (GTVApplication) RuntimeEnvironment.getApplication();
		root = Environment.getExternalStorageDirectory();
	}

	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The last two arguments make the wifi network available and connected exactly when on is
		// true.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	private List<String> rows(String table, String column) {
		// Opens and closes its own helper on each call, so it sees what the app has committed;
		// rows come back ordered by _id, so get(0) is the lowest id.
		SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
		Cursor c = db.query(table, new String[] { column }, null, null, null, null, "_id");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		db.close();
		return rows;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue(AppRunner.waitFor(condition));
	}

	/**
	 * True once url has left listUrl; a URL that was never added passes at once.
	 */
	private static Callable<Boolean> done(final String url) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !ResConstant.listUrl.contains(url);
			}
		};
	}

	/** The playlist of an m3u8 download names the local segments, each whole on disk. */
	private void assertLocalPlaylist(String name) throws Exception {
		// The playlist sits at test/<host>_video_<name>.m3u8 and its segments in a folder of the
		// same name without the extension.
		String local = root + "/test/files.media-host.example_video_" + name + "/";
		String playlist = new String(Files.readAllBytes(new File(root, "test/files.media-host.example_video_"
				+ name + ".m3u8").toPath()), "UTF-8");
		// No entry may still point at a remote URL.
		assertFalse(playlist.contains("http:"));
		// Each stub playlist has three segments, name_0.ts to name_2.ts. Each must be listed by
		// its absolute local path and a newline, and match its stub byte for byte.
		for (int i = 0; i < 3; i++) {
			assertTrue(playlist.contains(local + name + "_" + i + ".ts\n"));
			assertArrayEquals(Files.readAllBytes(new File(FILES, name + "_" + i + ".ts").toPath()),
					Files.readAllBytes(new File(local + name + "_" + i + ".ts").toPath()));
		}
	}

	/**
	 * The screen of a tab, started from the tab's intent: Robolectric's TabHost keeps a tab's
	 * intent but starts no activity from it.
	 */
	private static Activity tab(SaveActivity save, String tag) throws Exception {
		// Looks the tab up by its tag, tab1 or tab2 in these tests.
		TabHost.TabSpec spec = shadowOf((TabHost) save.findViewById(R.id.tabhost)).getSpecByTag(tag);
		return AppRunner.follow(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
	}

	private static String title(ListView list, int position) {
		// Builds the row afresh from the adapter, so it works for rows not currently on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_save_title)).getText().toString();
	}

	/** Taps "缓存下载" on a row. */
	private static void download(ListView list, int row) {
		// The item click opens a dialog whose negative button is the download choice; idling then
		// runs whatever the click posted.
		list.performItemClick(null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSearchRowDownloadsOnWifiOrWhenMobileDataIsAllowed() throws Exception {
		app.setSettingSaveSent(true);
		VideoTypeActivity types = AppRunner.launch(VideoTypeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return types.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		});
		// rl_video_study opens the search list, and follow turns the started intent into a running
		// screen.
		types.findViewById(R.id.rl_video_study).performClick();
		final ListView list = (ListView) AppRunner.follow(AppRunner.nextStarted())
				.findViewById(R.id.listview_search_video);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});

		// row 2 is demo2.m3u8: on wifi it is queued, then every segment comes down
		wifi(true);
		// Row index 1 is the second row.
		download(list, 1);
		// The queued toast shows at once; done then waits for the URL to leave listUrl.
		assertTrue(ShadowToast.showedToast("已加入缓存列表"));
		waitFor(done(VIDEO + "demo2.m3u8"));
		assertLocalPlaylist("demo2");
		// On success the local playlist path moves into hasdownload and nodownload is left empty.
		assertEquals(root + "/test/files.media-host.example_video_demo2.m3u8", rows("hasdownload", "fileurl").get(0));
		assertTrue(rows("nodownload", "fileurl").isEmpty());
		// The completion toast can come after the queue change, so it is awaited rather than
		// asserted directly.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "一个视频下载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// row 1 is clip1.mp4: on mobile data only when the setting allows it
		wifi(false);
		// With wifi off and mobile data not allowed, nothing is queued and only the toast shows.
		download(list, 0);
		assertEquals("手机网络下载视频设置为关off状态", ShadowToast.getTextOfLatestToast());
		assertTrue(ResConstant.listUrl.isEmpty());
		app.setSettingDownload(true);
		// Once mobile data is allowed, the same tap queues the mp4 under its URL in mp4Task.
		download(list, 0);
		assertTrue(ResConstant.mp4Task.containsKey(VIDEO + "clip1.mp4"));
		waitFor(done(VIDEO + "clip1.mp4"));
		// The mp4 is saved under the row's title plus .mp4, not under its URL.
		File mp4 = new File(root, "test/阿星解说第1期：烈焰剑士教学.mp4");
		assertArrayEquals(Files.readAllBytes(new File(FILES, "clip1.mp4").toPath()), Files.readAllBytes(mp4.toPath()));
		// The second hasdownload row by id, after demo2's playlist.
		assertEquals(mp4.getPath(), rows("hasdownload", "fileurl").get(1));
		assertTrue(rows("nodownload", "fileurl").isEmpty());
	}

	@Test
	public void theManagerRestoresPausesResumesDeletesAndPlaysDownloads() throws Exception {
		// the last run queued three videos and ended before they came down: demo1's playlist and
		// half of clip2 are on disk
		String m3u8 = VIDEO + "demo1.m3u8", resumed = VIDEO + "clip2.mp4", deleted = VIDEO + "clip1.mp4";
		// half holds the first 20000 bytes of clip2, and gone holds 100 zero bytes for the
		// download that will be deleted.
		File half = new File(root, "test/进阶课堂第2课：ADC思路.mp4");
		File gone = new File(root, "test/联赛精彩集锦第3场.mp4");
		half.getParentFile().mkdirs();
		Files.copy(new File(FILES, "demo1.m3u8").toPath(), new File(root, "test/files.media-host.example_video_demo1.m3u8").toPath());
		byte[] clip2 = Files.readAllBytes(new File(FILES, "clip2.mp4").toPath());
		Files.write(half.toPath(), java.util.Arrays.copyOf(clip2, 20000));
		Files.write(gone.toPath(), new byte[100]);
		// Three nodownload rows in the order the manager will list them. The m3u8 row stores a
		// title as name, the mp4 rows their local file path.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		String insert = "INSERT INTO nodownload(name, fileurl) values(?,?)";
		db.execSQL(insert, new Object[] { "小林解说第8期：寒冰法师教学", m3u8 });
		db.execSQL(insert, new Object[] { half.getPath(), resumed });
		db.execSQL(insert, new Object[] { gone.getPath(), deleted });
		db.close();

		// The welcome screen runs before the manager, as at app start, and by the time tab2 is
		// read the rows and tasks must exist.
		AppRunner.launch(WelcomeActivity.class);
		// the first tab's screen, which the tab host starts on a device (see tab)
		AppRunner.launch(SavedActivity.class);
		SaveActivity save = AppRunner.launch(SaveActivity.class);
		// the screen opens on its first tab, the finished downloads; the other holds those in
		// progress, each paused
		assertTrue(((RadioButton) save.findViewById(R.id.radio_saved)).isChecked());
		// tab2 holds one row per nodownload row, in insertion order.
		ViewGroup saving = (ViewGroup) tab(save, "tab2").findViewById(R.id.llDownloadLyout);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, saving.getChildCount());
		View m3u8Row = saving.getChildAt(0), resumedRow = saving.getChildAt(1), deletedRow = saving.getChildAt(2);
		assertEquals("小林解说第8期：寒冰法师教学", ((TextView) m3u8Row.findViewById(R.id.tvSoftwareName)).getText().toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, saving.getChildAt(i).findViewById(R.id.btnPause).getVisibility());
			assertEquals(View.GONE, saving.getChildAt(i).findViewById(R.id.btnResume).getVisibility());
		}

		// a long press deletes a download: its row, its task and its file
		DownLoadMP4Bean task = ResConstant.mp4Task.get(deleted);
		deletedRow.findViewById(R.id.rl_deldown).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row view stays in the list; only its first child is hidden.
		assertEquals(View.GONE, ((ViewGroup) deletedRow).getChildAt(0).getVisibility());
		assertFalse(gone.exists() || ResConstant.listUrl.contains(deleted) || ResConstant.mp4Task.containsKey(deleted));
		// Only the deleted URL's row leaves nodownload, and the other two stay.
		assertEquals(2, rows("nodownload", "fileurl").size());
		// the row's watcher thread ends only with a finished download
		task.setDownLoad(true);

		// the half mp4 goes on from where it stopped
		resumedRow.findViewById(R.id.btnPause).performClick();
		assertEquals(View.VISIBLE, resumedRow.findViewById(R.id.btnResume).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return resumedRow.getVisibility() == View.GONE;
			}
		});
		assertArrayEquals(clip2, Files.readAllBytes(half.toPath()));

		// resumed and paused at once, the m3u8 waits until resumed again
		m3u8Row.findViewById(R.id.btnPause).performClick();
		m3u8Row.findViewById(R.id.btnResume).performClick();
		assertEquals(View.VISIBLE, m3u8Row.findViewById(R.id.btnPause).getVisibility());
		// One real second and an idle show that nothing ran: the URL is still pending and the row
		// still visible.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ResConstant.listUrl.contains(m3u8) && m3u8Row.getVisibility() == View.VISIBLE);
		// A further tap on Pause starts it, and the row hides once it is done.
		m3u8Row.findViewById(R.id.btnPause).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m3u8Row.getVisibility() == View.GONE;
			}
		});
		// The text and the bar must agree, e.g. a bar at 100 reads 100%.
		String progress = ((TextView) m3u8Row.findViewById(R.id.tvProgress)).getText().toString();
		assertEquals(progress, ((ProgressBar) m3u8Row.findViewById(R.id.pbPercent)).getProgress() + "%");
		assertLocalPlaylist("demo1");
		// All three handled, so nodownload is empty.
		assertTrue(rows("nodownload", "fileurl").isEmpty());

		// the finished ones: a tap plays the local file, a long press deletes it
		ListView saved = (ListView) tab(save, "tab1").findViewById(R.id.list_saved);
		// Rows follow completion order here: the mp4 finished before the m3u8, and the mp4 row
		// shows its file name while the m3u8 row shows its title.
		save.findViewById(R.id.radio_saved).performClick();
		assertEquals(2, saved.getAdapter().getCount());
		assertEquals("进阶课堂第2课：ADC思路.mp4", title(saved, 0));
		assertEquals("小林解说第8期：寒冰法师教学", title(saved, 1));
		// Tapping img_delete on row 1 starts VideoViewActivity with the local playlist path as
		// url.
		saved.getAdapter().getView(1, null, saved).findViewById(R.id.img_delete).performClick();
		Intent play = AppRunner.nextStarted();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(root + "/test/files.media-host.example_video_demo1.m3u8", play.getStringExtra("url"));
		// A long press on row 0, confirmed with the positive button, removes the mp4's list entry,
		// its file and its hasdownload row.
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, saved.getAdapter().getCount());
		assertFalse(half.exists());
		assertEquals(1, rows("hasdownload", "fileurl").size());
	}

	@Test
	public void theTestScreensButtonsDownloadTheirFixedFiles() throws Exception {
		TestAddDownLoad screen = AppRunner.launch(TestAddDownLoad.class);
		// btnDownOne is pressed twice; the second press finds the file already there, hence the
		// fourth toast. files lists each distinct download once.
		int[] buttons = { R.id.btnDownOne, R.id.btnDownTwo, R.id.btnDownThree, R.id.btnDownOne };
		String[] files = { "down.360safe.com/se/360se_5.0_20121102_A.exe",
				"cms.csdnimg.cn/article/201307/04/51d52607ca0fb.jpg", "www.baidu.com/img/bdlogo.gif" };
		// One expected toast per press, awaited in turn, so the downloads run one after another.
		final String[] toasts = { "360下载下载完成", "csdn图片下载完成", "百度图片下载完成", "360下载已存在" };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			final String toast = toasts[i];
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return toast.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		// Each file lands in test/ under the last segment of its URL path.
		for (String file : files) {
			assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/" + file).toPath()),
					Files.readAllBytes(new File(root, "test/" + file.substring(file.lastIndexOf('/') + 1)).toPath()));
		}
	}

	@Test
	public void theHeroVideoTabDownloadsAnM3u8() throws Exception {
		// HeroId 4 selects which hero's videos the tab lists.
		app.setHeroId("4");
		HeroVideoStrategyActivity tab = AppRunner.launch(HeroVideoStrategyActivity.class);
		final ListView list = (ListView) tab.findViewById(R.id.listview_strategy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// the hero's first video is demo1.m3u8
		download(list, 0);
		// This screen's queued toast differs from the search list's.
		assertEquals("添加至缓存列表", ShadowToast.getTextOfLatestToast());
		waitFor(done(VIDEO + "demo1.m3u8"));
		assertLocalPlaylist("demo1");
	}
}
