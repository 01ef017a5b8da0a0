/*
 * Checks the home screen under Robolectric: the recommendation pager and its database cache, the
 * back-key confirmation, the tiles and navigation buttons that open other screens, and a cached
 * picture shown again after a trip to the TV screen. Each test calls AppRunner.start first,
 * launches HomeActivity through AppRunner, then checks intents from AppRunner.nextStarted or waits
 * with AppRunner.waitFor on a condition built in place.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.database.CacheDBUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void recommendationsFillThePagerAndAreCached() throws Exception {
		HomeActivity home = AppRunner.launch(HomeActivity.class);
		final Gallery pager = (Gallery) home.findViewById(R.id.vp);
		// More than one item is required, so the pager has been filled from the loaded
		// recommendations.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
			}
		}));
		// A second CacheDBUtil on the same context reads the database the home screen wrote; one
		// row must be stored for the recommendation address.
		CacheDBUtil cache = new CacheDBUtil(home);
		assertEquals(1, cache.SelectItemNum("http://interface.tvportal.example/?op=recommend"));
		Field cursor = CacheDBUtil.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		// The count query's cursor is taken by reflection before SelectVersion runs, so the test
		// can see that the next query closes it.
		Cursor counted = (Cursor) cursor.get(cache);
		// The first version check stores the server's version.
		assertEquals(1, cache.SelectVersion());
		// each query closes the cursor of the one before
		assertTrue(counted.isClosed());
		// The cache database is removed so its rows do not carry into the next test.
		cache.DestroyDB();
	}

	/** Back on home asks first, and cancelled, home stays. */
	@Test
	public void backAsksAndCancelKeepsHome() throws Exception {
		HomeActivity home = AppRunner.launch(HomeActivity.class);
		// Both the down and the up event of the back key are sent, so a full key press reaches the
		// screen.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
	}

	/** After a tile opened its screen, an id of no tile opens nothing. */
	@Test
	public void noTileOpensNothing() throws Exception {
		HomeActivity home = AppRunner.launch(HomeActivity.class);
		home.findViewById(R.id.img_tv).performClick();
		// The tile's intent is consumed here, so the null check below sees only what SelectAction
		// starts.
		AppRunner.nextStarted();
		// SKIP with id "0" must match no tile and start nothing.
		Presenter.sharePresenter().SelectAction(home, ResConstant.ActionNo.SKIP, "0");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tilesAndNavigationStartTheirScreens() throws Exception {
		// views and screens are paired by index; a new HomeActivity is launched for each one, so a
		// click never runs on a screen that has already left.
		int[] views = { R.id.img_tv, R.id.img_video, R.id.img_data, R.id.nav_tvplay, R.id.nav_pic,
				R.id.nav_zhubo, R.id.nav_game };
		Class<?>[] screens = { TVLiveActivity.class, VideoTypeActivity.class, LolMaterialActivity.class,
				TVLiveActivity.class, PictureActivity.class, CompereTypeNewActivity.class,
				GameCentreActivity.class };
		for (int i = 0; i < views.length; i++) {
			HomeActivity home = AppRunner.launch(HomeActivity.class);
			home.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), AppRunner.nextStarted().getComponent().getClassName());
		}
		TVLiveActivity tv = AppRunner.launch(TVLiveActivity.class);
		tv.findViewById(R.id.nav_center).performClick();
		assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// The TV screen's centre button goes back to home and finishes itself instead of staying
		// on the stack.
		assertTrue(tv.isFinishing());
	}

	/** Home, TV, Home again: the second home's pager shows the picture the first one cached. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureShownAgainComesFromTheCache() throws Exception {
		firstPicture(AppRunner.launch(HomeActivity.class));
		HomeActivity home = AppRunner.launch(HomeActivity.class);
		home.findViewById(R.id.nav_tvplay).performClick();
		// follow starts the screen the intent names, so the round trip runs through real screen
		// changes and not through separate launches.
		Activity tv = AppRunner.follow(AppRunner.nextStarted());
		tv.findViewById(R.id.nav_center).performClick();
		firstPicture(AppRunner.follow(AppRunner.nextStarted()));
		// The round trip must not have written the app's error log.
		assertFalse(new File(GTVApplication.PATH_ERROR_LOG).exists());
	}

	private static void firstPicture(Activity home) throws Exception {
		final Gallery pager = (Gallery) home.findViewById(R.id.vp);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			// Passes once the pager's first child is laid out and its ImageView holds a drawable.
			public Boolean call() {
				return pager.getChildCount() > 0
						&& ((ImageView) pager.getChildAt(0)).getDrawable() != null;
			}
		}));
	}
}
