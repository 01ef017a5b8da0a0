package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;
import com.callatix.gtv.database.CacheDBUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
			}
		}));
		CacheDBUtil cache = new CacheDBUtil(home);
		assertEquals(1, cache.SelectItemNum("http://interface.tvportal.example/?op=recommend"));
		// The first version check stores the server's version.
		assertEquals(1, cache.SelectVersion());
		cache.DestroyDB();
	}

	@Test
	public void tilesAndNavigationStartTheirScreens() throws Exception {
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
		assertTrue(tv.isFinishing());
	}
}
