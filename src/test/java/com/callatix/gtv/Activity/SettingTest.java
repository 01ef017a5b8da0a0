/*
 * Drives the settings screen through Robolectric in three tests. The first flips its three toggles
 * and checks they survive a simulated restart through the welcome screen. The second clears the
 * cache, then accepts the update offer and checks the download request. The third closes the
 * screen while the update check is running. Every test begins with AppRunner.start. Screens are
 * reached from the intents the app sends, and the main looper is run by hand so dialog clicks and
 * background answers take effect before each assertion.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;
import com.callatix.gtv.database.CacheDBUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The toggle images of the settings screen. Both the click loop and the read-back loop walk
	 * this array, so a toggle added here is covered by both.
	 */
	private static final int[] TOGGLES = { R.id.img_set_sent, R.id.img_set_save, R.id.img_set_download };

	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void togglesAreSavedAndReadBackAtTheNextStart() throws Exception {
		// SettingActivity is reached by clicking the entry on home and building the activity from
		// the intent home started, so it gets whatever extras home passes.
		AppRunner.launch(HomeActivity.class).findViewById(R.id.titleSetting).performClick();
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
				AppRunner.nextStarted()).setup();
		for (int id : TOGGLES) {
			setting.get().findViewById(id).performClick();
		}
		// Running pause, stop and destroy lets anything the screen stores on leaving happen before
		// the flags are reset below.
		setting.pause().stop().destroy();

		// the next start is a new process: its flags start off until the splash reads the table
		GTVApplication app = (GTVApplication) RuntimeEnvironment.getApplication();
		// Clearing the flags on the shared application object means the assertion below can pass
		// only if the welcome screen reloads them from stored data, not from memory left over from
		// the clicks.
		app.setSettingSent(false);
		app.setSettingSaveSent(false);
		app.setSettingDownload(false);
		AppRunner.launch(WelcomeActivity.class);
		assertTrue(app.isSettingSent() && app.isSettingSaveSent() && app.isSettingDownload());
		// A fresh settings screen must draw each toggle from the restored flags;
		// getCreatedFromResId tells which drawable resource each image was made from.
		SettingActivity again = AppRunner.launch(SettingActivity.class);
		for (int id : TOGGLES) {
			ImageView toggle = (ImageView) again.findViewById(id);
			assertEquals(R.drawable.on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheAndCheckUpdateDownloadsTheNewApk() throws Exception {
		HomeActivity home = AppRunner.launch(HomeActivity.class);
		// The gallery getting its adapter marks that home has loaded its data, which is what puts
		// the cached recommend row counted below into the database.
		final Gallery pager = (Gallery) home.findViewById(R.id.vp);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		}));
		String recommend = "http://interface.tvportal.example/?op=recommend";
		CacheDBUtil cache = new CacheDBUtil(home);
		// Exactly one cached item for the recommend request before the clear, and zero after it,
		// counted through the same CacheDBUtil, which is closed with DestroyDB once done.
		assertEquals(1, cache.SelectItemNum(recommend));
		SettingActivity setting = AppRunner.launch(SettingActivity.class);
		setting.findViewById(R.id.rl_set_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the positive button lets the work that click posts run before the count is
		// read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cache.SelectItemNum(recommend));
		cache.DestroyDB();

		setting.findViewById(R.id.rl_set_upgrade).performClick();
		// The update check shows a ProgressDialog first. Waiting until the latest dialog is no
		// longer one means the check has answered and its offer is up.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		}));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现更新", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer must enqueue a request with DownloadManager; request 0 is the first
		// one enqueued.
		DownloadManager downloads = (DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://www.tvportal.example/apk/GTV2.apk",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// mobile-data download is off: the update waits for wifi
		assertEquals(DownloadManager.Request.NETWORK_WIFI,
				shadowOf(shadowOf(downloads).getRequest(0)).getAllowedNetworkTypes());
	}

	@Test
	public void closingTheScreenDuringTheUpdateCheckShowsNoDialog() throws Exception {
		// Built without going through home, since only the update check matters here.
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		setting.get().findViewById(R.id.rl_set_upgrade).performClick();
		// The checking dialog is kept so the test can later show that no newer dialog replaced it.
		AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
		setting.get().finish();
		setting.pause().stop().destroy();
		// the check's answer waits on the main looper until it runs
		for (int i = 0; i < 1000 && !setting.get().h.hasMessages(0); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Still equal to the checking dialog means the answer, arriving after destroy, opened no
		// dialog.
		assertEquals(checking, ShadowAlertDialog.getLatestAlertDialog());
	}
}
