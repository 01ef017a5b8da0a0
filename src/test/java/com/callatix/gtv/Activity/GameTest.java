/*
 * Robolectric tests for the game screens. They cover the game centre's featured game with its
 * gallery and push strip, the detail screen's fields, screenshots and news, and the game list
 * reached from the title bar. Every route to a detail screen is checked as a GameDetailActivity
 * intent whose HeroId extra carries the game id. Download buttons are checked as DownloadManager
 * requests through its shadow. A completion broadcast for a queued request must start an install
 * intent for that game's apk. Asynchronous loads are awaited with visible, which polls a view's
 * visibility through AppRunner.waitFor.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void gameCentreShowsTheFeaturedGameOpensDetailsAndDownloads() throws Exception {
		GameCentreActivity centre = AppRunner.launch(GameCentreActivity.class);
		// The data is in once scrollView1 shows; the fields are asserted only after that.
		assertTrue(AppRunner.waitFor(visible(centre.getWindow().getDecorView(), R.id.scrollView1)));
		assertEquals("天空之城", text(centre, R.id.tv_gamecentre_name));
		assertEquals("v1.2.0|45M|中文", text(centre, R.id.tv_gamecentre_versions_detail));
		assertEquals("天空之城是一款角色扮演手机游戏。", text(centre, R.id.game_centre_context));
		assertEquals(3, ((Gallery) centre.findViewById(R.id.vp)).getAdapter().getCount());
		LinearLayout strip = (LinearLayout) centre.findViewById(R.id.ll_gamepush);
		assertEquals(3, strip.getChildCount());

		// The featured block opens game 1 and the third strip entry game 3, i.e. strip position
		// plus one.
		centre.findViewById(R.id.ll_game_centre).performClick();
		assertDetailOf("1", AppRunner.nextStarted());
		strip.getChildAt(2).performClick();
		assertDetailOf("3", AppRunner.nextStarted());

		// Exactly one request must be queued, for the featured game's apk.
		centre.findViewById(R.id.ll_game_download).performClick();
		assertDownloaded(centre, "http://files.media-host.example/game/tiankong.apk");
	}

	@Test
	public void gameDetailShowsTheGameScreenshotsAndNews() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
		// HeroId 4 selects the game; the screen is loaded once scrollView1 shows.
		GameDetailActivity detail = AppRunner.launch(GameDetailActivity.class, intent.putExtra("HeroId", "4"));
		assertTrue(AppRunner.waitFor(visible(detail.getWindow().getDecorView(), R.id.scrollView1)));
		assertEquals("飞车狂飙", text(detail, R.id.tv_gamecentre_name));
		assertEquals("赛车竞速", text(detail, R.id.tv_game_detail_type));
		assertEquals("英文", text(detail, R.id.tv_game_detail_language));
		assertEquals("Android 2.2+", text(detail, R.id.tv_game_detail_sysm));
		assertEquals("极速工作室", text(detail, R.id.tv_game_detail_company));

		// img_four opens PictureSingleActivity with that picture's url.
		detail.findViewById(R.id.img_four).performClick();
		Intent picture = AppRunner.nextStarted();
		assertEquals(PictureSingleActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("http://files.media-host.example/pic/gray.png", picture.getStringExtra("url"));

		ListView news = (ListView) detail.findViewById(R.id.lv_game_centre_context);
		assertEquals(2, news.getAdapter().getCount());
		TextView title = (TextView) news.getChildAt(0).findViewById(R.id.tv_hero_strategy_name);
		assertEquals("飞车狂飙新版本上线", title.getText().toString());
		// The tap reveals the row's ll_hero_strategy, which is searched for inside the list.
		news.performItemClick(news.getChildAt(0), 0, 0);
		assertTrue(AppRunner.waitFor(visible(news, R.id.ll_hero_strategy)));
	}

	@Test
	public void gameListFromTheTitleBarOpensDetailsAndDownloads() throws Exception {
		GameCentreActivity centre = AppRunner.launch(GameCentreActivity.class);
		// titlegame opens the game list, and follow turns the started intent into a running
		// screen.
		centre.findViewById(R.id.titlegame).performClick();
		Activity list = AppRunner.follow(AppRunner.nextStarted());
		ListView games = (ListView) list.findViewById(R.id.list_game);
		assertTrue(AppRunner.waitFor(visible(list.getWindow().getDecorView(), R.id.list_game)));
		assertEquals(4, games.getAdapter().getCount());

		// Row 1 opens game 2: list position plus one.
		games.performItemClick(games.getChildAt(1), 1, 1);
		assertDetailOf("2", AppRunner.nextStarted());
		// Row 1's own download button queues that game's apk.
		games.getChildAt(1).findViewById(R.id.ll_game_list_download).performClick();
		assertDownloaded(list, "http://files.media-host.example/game/mojing.apk");

		// a second download starts; the first one to finish is the one offered for install
		games.getChildAt(2).findViewById(R.id.ll_game_list_download).performClick();
		// Request 0 is the first apk queued. Broadcasting completion with its id must start an
		// install intent whose path ends with that game's name and .apk, even though a second
		// request is still pending.
		DownloadManager downloads = (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE);
		list.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(shadowOf(downloads).getRequest(0)).getId()));
		assertTrue(AppRunner.nextStarted().getData().getPath().endsWith("/魔镜物语.apk"));
	}

	private static void assertDetailOf(String game, Intent intent) {
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		// HeroId carries the game id here too.
		assertEquals(game, intent.getStringExtra("HeroId"));
	}

	private static void assertDownloaded(Activity activity, String url) {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// A count of exactly 1 means the check fails if anything else was queued before it; the
		// URI must match in full.
		assertEquals(1, downloads.getRequestCount());
		assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> visible(final View root, final int id) {
		return new Callable<Boolean>() {
			// The view is looked up on every poll, so one added after the call is still found.
			public Boolean call() {
				return root.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}
}
