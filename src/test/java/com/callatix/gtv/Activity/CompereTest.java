/*
 * Robolectric tests for the host screens. They cover the two-column waterfall list and its tap
 * into a host's detail page, the detail page's text, its offline failure, and the grid that loads
 * behind a progress dialog. Each test starts from AppRunner.start, launches a screen through
 * AppRunner, and awaits the asynchronous load with AppRunner.waitFor, whose boolean result is
 * asserted. Started intents are read back with AppRunner.nextStarted. HOSTS is the expected data
 * in server order, and the waterfall cells are read through cells.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.widget.LazyScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompereTest {
	/**
	 * Order matters: a host's detail id is its index plus one, so the third name goes with HeroId
	 * 3.
	 */
	private static final List<String> HOSTS = Arrays.asList("小雪", "阿杰", "大鹏", "小七", "老K");

	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void hostsFillTheWaterfallOnceAndACellOpensItsHost() throws Exception {
		CompereTypeNewActivity screen = AppRunner.launch(CompereTypeNewActivity.class);
		// like_ll holds the two columns, and each column's children are the host cells.
		final ViewGroup columns = (ViewGroup) screen.findViewById(R.id.like_ll);
		// Waits until all five hosts are laid out across both columns, not just the first to
		// arrive.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cells(columns).size() == HOSTS.size();
			}
		}));
		assertEquals(2, columns.getChildCount());
		List<String> names = new ArrayList<String>();
		for (View cell : cells(columns)) {
			names.add(((TextView) cell.findViewById(R.id.zhuchi)).getText().toString());
		}
		// Compared as a set, because cells reads column by column and so does not follow HOSTS
		// order.
		assertTrue(names.containsAll(HOSTS));
		// The picture loads after the text, so cell 2's drawable is awaited on its own.
		final ImageView picture = (ImageView) cells(columns).get(2).findViewById(R.id.water_fall_item_cell);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null;
			}
		}));

		// a scroll that comes to rest at the bottom adds no host twice
		LazyScrollView scroll = (LazyScrollView) screen.findViewById(R.id.like_sv);
		// Idles the main looper 100 ms first, so queued layout and posted work run before the
		// scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scroll.scrollTo(0, columns.getHeight());
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, with no move between, end the touch at the bottom; both
		// events share one timestamp.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// 500 ms of looper time lets any delayed end-of-scroll work run, after which the count
		// must still be five.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(HOSTS.size(), cells(columns).size());

		picture.performClick();
		Intent next = AppRunner.nextStarted();
		assertEquals(CompereDetailActivity.class.getName(), next.getComponent().getClassName());
		// The name is read back from the same cell, because which host sits at index 2 depends on
		// layout. HeroId must then be its 1-based position in HOSTS.
		String name = ((TextView) cells(columns).get(2).findViewById(R.id.zhuchi)).getText().toString();
		assertEquals(String.valueOf(HOSTS.indexOf(name) + 1), next.getStringExtra("HeroId"));
	}

	@Test
	public void aHostShowsPhotoNameIntroAndContent() throws Exception {
		// The page counts as loaded only when scrollView1 is visible and the photo has a drawable.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompereDetailActivity.class);
		intent.putExtra("HeroId", "3");
		CompereDetailActivity screen = AppRunner.launch(CompereDetailActivity.class, intent);
		final View page = screen.findViewById(R.id.scrollView1);
		final ImageView photo = (ImageView) screen.findViewById(R.id.img_compere);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getVisibility() == View.VISIBLE && photo.getDrawable() != null;
			}
		}));
		assertEquals("大鹏", text(screen, R.id.tv_compere_stagename));
		assertEquals("搞笑主播", text(screen, R.id.tv_compere_intro));
		assertEquals("以幽默风格著称，娱乐为主。", text(screen, R.id.tv_content));
	}

	@Test
	public void offlineAHostPageSaysTheNetworkFailed() throws Exception {
		// Marks every network the shadow knows as disconnected.
		for (NetworkInfo network : ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Presenter.sharePresenter().setArry(null); // no host page loaded yet, as at start
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompereDetailActivity.class);
		final CompereDetailActivity screen = AppRunner.launch(CompereDetailActivity.class, intent.putExtra("HeroId", "3"));
		// ll_jiazai turning GONE marks the end of the failed load, and only then is the toast
		// checked.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.ll_jiazai).getVisibility() == View.GONE;
			}
		}));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hostGridLoadsBehindTheProgressDialog() throws Exception {
		CompereTypeActivity screen = AppRunner.launch(CompereTypeActivity.class);
		// The dialog must exist right after launch, before the grid has data.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		final GridView grid = (GridView) screen.findViewById(R.id.gv_widget);
		// Loaded means the dialog has closed and the grid has both an adapter and at least one
		// laid-out child.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing() && grid.getAdapter() != null && grid.getChildCount() > 0;
			}
		}));
		assertEquals(HOSTS.size(), grid.getAdapter().getCount());
		// Unlike the waterfall, the grid keeps HOSTS order, so child 0 is the first name.
		assertEquals(HOSTS.get(0), ((TextView) grid.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
	}

	/** The cells of both columns, column by column. */
	private static List<View> cells(ViewGroup columns) {
		// Every cell of column 0, then every cell of column 1.
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < columns.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(i);
			for (int j = 0; j < column.getChildCount(); j++) {
				cells.add(column.getChildAt(j));
			}
		}
		return cells;
	}

	private static String text(CompereDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
