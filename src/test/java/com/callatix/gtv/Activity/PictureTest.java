/*
 * Checks the picture screens under Robolectric: category lists of picture sets, a set's gallery,
 * the no-data case and the zoomable single picture. Each test calls AppRunner.start first,
 * launches a screen through AppRunner with extras, and waits with AppRunner.waitFor on conditions
 * built in place or by rowsShown. The single-picture test sends touch events built by touch(),
 * then reads the picture's image matrix through values() to compare scale and offset against the
 * values captured at start.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;
import com.callatix.gtv.widget.ZoomImageView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	/**
	 * Base address of the picture files; a file name is appended to build each url.
	 */
	private static final String PIC = "http://files.media-host.example/pic/";

	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void categoriesListTheirSetsAndASetOpens() throws Exception {
		PictureActivity screen = AppRunner.launch(PictureActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_pic_type);
		// first load: category 3
		assertTrue(AppRunner.waitFor(rowsShown(list, 3, "游戏女郎展会专辑")));
		// The thumbnail loads after the row is shown, so it has its own wait.
		final ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.img_one_three);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getDrawable() != null;
			}
		}));

		// Choosing the second category refills the same list, with two rows whose first title
		// differs from the first category's.
		screen.findViewById(R.id.radio_laugh).performClick();
		assertTrue(AppRunner.waitFor(rowsShown(list, 2, "爆笑截图第一弹")));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = AppRunner.nextStarted();
		assertEquals(PictureDetailActivity.class.getName(), next.getComponent().getClassName());
		// Row 1 of this category is set 9, passed under the key HeroId.
		assertEquals("9", next.getStringExtra("HeroId"));
	}

	@Test
	public void aSetShowsItsPicturesAndOneOpens() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class);
		intent.putExtra("HeroId", "5");
		PictureDetailActivity screen = AppRunner.launch(PictureDetailActivity.class, intent);
		final Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getVisibility() == View.VISIBLE && gallery.getAdapter() != null;
			}
		}));
		// Set 5 holds five pictures.
		assertEquals(5, gallery.getAdapter().getCount());
		// getView builds the view for position 1 afresh from the adapter instead of reading a
		// laid-out child; its drawable must already be set.
		ImageView second = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		assertNotNull(second.getDrawable());

		gallery.performItemClick(second, 1, 1);
		Intent next = AppRunner.nextStarted();
		assertEquals(PictureSingleActivity.class.getName(), next.getComponent().getClassName());
		// The second picture of set 5 opens with its own file address in the url extra.
		assertEquals(PIC + "purple.png", next.getStringExtra("url"));
	}

	@Test
	public void aMissingSetShowsNoData() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class);
		intent.putExtra("HeroId", "99");
		PictureDetailActivity screen = AppRunner.launch(PictureDetailActivity.class, intent);
		final View loading = screen.findViewById(R.id.ll_jiazai);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		}));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		// With no data, a toast says so and the gallery stays gone.
		assertEquals(View.GONE, screen.findViewById(R.id.gallery).getVisibility());
	}

	@Test
	public void aPictureZoomsDragsSpringsBackAndATapCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSingleActivity.class);
		intent.putExtra("url", PIC + "red.png");
		PictureSingleActivity screen = AppRunner.launch(PictureSingleActivity.class, intent);
		final ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.zoomflipper_image);
		// The flipper holds exactly one child once the picture has loaded.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return flipper.getChildCount() == 1;
			}
		}));
		ZoomImageView picture = (ZoomImageView) flipper.getChildAt(0);
		assertNotNull(picture.getDrawable());
		// The starting matrix is kept so the scale and offset after zooming and tapping can be
		// compared with it.
		float[] start = values(picture);

		// two fingers 100 px apart spread to 200 px: twice the size
		touch(screen, MotionEvent.ACTION_DOWN, 100, 200);
		// The pointer index 1 is shifted into the action's index bits, so this event marks the
		// second finger going down.
		touch(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		// Each finger moves 50 px outwards, so the gap grows from 100 to 200 px, a scale factor of
		// 2.
		touch(screen, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
		touch(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200);
		touch(screen, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(2 * start[Matrix.MSCALE_X], values(picture)[Matrix.MSCALE_X], 0.001);

		// dragged right past its left edge, it springs back to the screen's edge
		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		// A 300 px drag to the right would leave a gap at the left edge; the x offset must end at
		// 0.
		touch(screen, MotionEvent.ACTION_MOVE, 400, 100);
		touch(screen, MotionEvent.ACTION_UP, 400, 100);
		assertEquals(0, values(picture)[Matrix.MTRANS_X], 0.001);

		// a tap on the zoomed picture brings back its starting size, the next one closes
		tap(screen);
		assertFalse(screen.isFinishing());
		assertEquals(start[Matrix.MSCALE_X], values(picture)[Matrix.MSCALE_X], 0.001);
		assertEquals(start[Matrix.MTRANS_Y], values(picture)[Matrix.MTRANS_Y], 0.001);
		tap(screen);
		assertTrue(screen.isFinishing());
	}

	private static Callable<Boolean> rowsShown(final ListView list, final int count, final String first) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() == count && list.getChildCount() > 0
						&& first.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_one_title)).getText().toString());
			}
		};
	}

	private static float[] values(ImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	/**
	 * A down and up at the same point with no move in between counts as a tap and not a drag.
	 */
	private static void tap(PictureSingleActivity screen) {
		touch(screen, MotionEvent.ACTION_DOWN, 160, 200);
		touch(screen, MotionEvent.ACTION_UP, 160, 200);
	}

	/** Dispatches a touch of one finger (x0, y0) or two (x0, y0, x1, y1) to the screen. */
	private static void touch(PictureSingleActivity screen, int action, float... xy) {
		// Coordinates come in (x, y) pairs, so n is the number of fingers; an odd trailing value
		// is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0 to n-1, the same as their index in the event.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state, button state, device, edge flags,
		// source and flags are 0, and the x and y precision are 1.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		screen.dispatchTouchEvent(event);
		// The event came from MotionEvent's pool, so it is returned there once dispatched.
		event.recycle();
	}
}
