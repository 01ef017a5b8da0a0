/*
 * Runs the video section end to end: the categories screen with its three grids, headers and
 * search box; the search screen that pages results; and the player with its download button. setUp
 * empties the static ResConstant collections and puts the shared Presenter back on page 1, since
 * state from an earlier test would otherwise carry over. The helpers wait until each screen's
 * content is visible, count rows without the load-more footer, and enter a keyword with Enter.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Before
	public void setUp() {
		AppRunner.start();
		ResConstant.listUrl.clear();
		ResConstant.mp4Task.clear();
		ResConstant.currentVideo.clear();
		Presenter.sharePresenter().setPage(1);
	}

	private static VideoTypeActivity categories() throws Exception {
		final VideoTypeActivity types = AppRunner.launch(VideoTypeActivity.class);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return types.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		}));
		return types;
	}

	/** The search screen the categories screen has opened, once its rows are in. */
	private static ActivityController<SearchVideoActivity> search() throws Exception {
		// Built from the intent the categories screen last started, so this must be called after
		// the click or key that opens a search.
		ActivityController<SearchVideoActivity> search = Robolectric.buildActivity(
				SearchVideoActivity.class, AppRunner.nextStarted()).setup();
		final ListView list = list(search);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		}));
		return search;
	}

	private static ListView list(ActivityController<SearchVideoActivity> search) {
		return (ListView) search.get().findViewById(R.id.listview_search_video);
	}

	private static int rows(ListView list) {
		// With a footer, the ListView wraps its adapter and getCount includes the footer views.
		// Subtracting them leaves the data rows: 11 - 1 = 10 on a full first page.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("tv_search_video_name").toString();
	}

	private static void type(VideoTypeActivity types, String keyword) {
		EditText text = (EditText) types.findViewById(R.id.editText1);
		text.setText(keyword);
		// Only an ACTION_DOWN is sent; it is enough to open a search, as the checks that follow
		// type rely on.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void categoriesFillTheGridsAndOpenTheSearchByTagOrKeyword() throws Exception {
		VideoTypeActivity types = categories();
		int[] grids = { R.id.clist_video_jieshuo, R.id.clist_video_jinji, R.id.clist_video_bisai };
		String[] firsts = { "阿星解说", "上单进阶", "职业联赛" };
		for (int i = 0; i < grids.length; i++) {
			GridView grid = (GridView) types.findViewById(grids[i]).findViewById(R.id.gv_widget);
			// The second grid holds four entries and the other two hold three each.
			assertEquals(i == 1 ? 4 : 3, grid.getAdapter().getCount());
			View item = grid.getAdapter().getView(0, null, grid);
			assertEquals(firsts[i], ((TextView) item.findViewById(R.id.textView1)).getText().toString());
		}
		int[] headers = { R.id.rl_video_study, R.id.rl_video_jinji, R.id.rl_video_bisai };
		for (int i = 0; i < headers.length; i++) {
			types.findViewById(headers[i]).performClick();
			// The headers pass HeroId v1, v2 and v3 in order, i + 1 for index i.
			assertEquals("v" + (i + 1), AppRunner.nextStarted().getStringExtra("HeroId"));
		}
		GridView jinji = (GridView) types.findViewById(R.id.clist_video_jinji).findViewById(R.id.gv_widget);
		// A null view is enough here: the click at position 1 gives tag 22 and its title.
		jinji.performItemClick(null, 1, 1);
		Intent item = AppRunner.nextStarted();
		assertEquals(SearchVideoActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("22", item.getStringExtra("HeroId"));
		assertEquals("打野进阶", item.getStringExtra("title"));
		// Typing a keyword on the same screen passes the keyword itself as the HeroId extra.
		type(types, "阿星");
		assertEquals("阿星", AppRunner.nextStarted().getStringExtra("HeroId"));
	}

	/** The soft keyboard's search key searches, and a hardware Enter searches once. */
	@Test
	public void theKeyboardsSearchKeyAndEnterSearchOnce() throws Exception {
		EditText text = (EditText) categories().findViewById(R.id.editText1);
		text.setText("阿星");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("阿星", AppRunner.nextStarted().getStringExtra("HeroId"));
		// Enter is sent down then up, and only one search may follow: the null check below finds
		// no second intent.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("阿星", AppRunner.nextStarted().getStringExtra("HeroId"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The screen scrolls, not the grid: a section's second row is laid out and opens its search. */
	@Test
	public void theFourthItemOfASectionOpensItsSearch() throws Exception {
		GridView jinji = (GridView) categories().findViewById(R.id.clist_video_jinji).findViewById(R.id.gv_widget);
		View fourth = jinji.getChildAt(3);
		// A bottom within the grid's height means the grid lays out its second row rather than
		// scrolling it, so getChildAt(3) exists.
		assertTrue(fourth != null && fourth.getBottom() <= jinji.getHeight());
		jinji.performItemClick(fourth, 3, 3);
		assertEquals("24", AppRunner.nextStarted().getStringExtra("HeroId"));
	}

	@Test
	public void searchPagesByTenAndTheFooterGoesWithAShortPage() throws Exception {
		categories().findViewById(R.id.rl_video_study).performClick();
		ActivityController<SearchVideoActivity> search = search();
		final ListView list = list(search);
		// v1 has 13 videos: a full first page keeps "load more"
		assertEquals(10, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		// Position 10 in the wrapped adapter is the footer. Clicking it loads the next page, whose
		// 3 rows make a short page, so the footer is removed.
		list.getAdapter().getView(10, null, list).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		}));
		assertEquals(13, rows(list));
		assertEquals("阿星解说第1期：烈焰剑士教学", name(list, 0));
		assertEquals("小林解说第11期：圣光守护教学", name(list, 10));

		// back, then a typed keyword: one short page, no footer
		search.pause().stop().destroy();
		// categories() opens a fresh categories screen; the keyword search is then built from the
		// intent it starts.
		type(categories(), "进阶课堂");
		ListView found = list(search());
		assertEquals(5, rows(found));
		assertEquals(0, found.getFooterViewsCount());
	}

	@Test
	public void aRowPlaysOnlineAndTheTitleBarDownloadsWhatPlays() throws Exception {
		categories().findViewById(R.id.rl_video_study).performClick();
		ListView list = list(search());
		list.performItemClick(null, 0, 0);
		// The positive button of the dialog the row click shows leads to the player intent checked
		// below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent play = AppRunner.nextStarted();
		String url = "http://files.media-host.example/video/clip1.mp4";
		assertEquals(url, play.getStringExtra("url"));
		VideoViewActivity video = (VideoViewActivity) AppRunner.follow(play);
		android.widget.VideoView view = (android.widget.VideoView) video.findViewById(R.id.surface_view);
		assertEquals(url, shadowOf(view).getVideoPath());

		assertEquals(View.VISIBLE, video.findViewById(R.id.titleDownLoad).getVisibility());
		video.findViewById(R.id.titleDownLoad).performClick();
		assertEquals("添加至缓存列表", ShadowToast.getTextOfLatestToast());
		// The download target is read from the shared currentVideo map's name entry. It is
		// expected under external storage in test/, named after the first row's title.
		final File target = new File(ResConstant.currentVideo.get("name"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "test/" + name(list, 0) + ".mp4"), target);
		// The click queues one task in mp4Task; waitFor runs the looper until that task reports it
		// is done.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ResConstant.mp4Task.values().iterator().next().isDownLoad();
			}
		}));
		// Equal lengths with the file under stubs/data/files show the whole file was written.
		assertEquals(new File("stubs/data/files/files.media-host.example/video/clip1.mp4").length(), target.length());
	}
}
