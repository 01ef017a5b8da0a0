/*
 * Checks the item screens under Robolectric: the category grid and keyword search, the item list
 * with prices, and the item detail with what an item needs and what it builds into. Tests launch
 * or follow screens through AppRunner, check each started intent, then follow it and wait for the
 * new screen to finish loading. The helpers read list rows by the keys their adapters use and the
 * detail screen's fields from its decor view; the last test takes every network offline before
 * opening a detail.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {
	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void categoriesAndKeywordsListItemsWithPrices() throws Exception {
		ItemTypeActivity types = AppRunner.launch(ItemTypeActivity.class);
		GridView grid = (GridView) types.findViewById(R.id.gv_widget);
		// Twelve categories; position 4 is 物理伤害, and its click starts the list with HeroId "5".
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("物理伤害", ((Map<?, ?>) grid.getAdapter().getItem(4)).get("name"));
		// The view passed is null, so the click is known by position 4 and id 4 alone.
		grid.performItemClick(null, 4, 4);
		Intent category = AppRunner.nextStarted();
		assertEquals("5", category.getStringExtra("HeroId"));
		Activity list = AppRunner.follow(category);
		// the header row, then items 5, 8, 14 and 15
		assertEquals("名称 铁剑 嗜血权杖 嗜血战刃 破晓长剑", shownItems(list, 5));
		// Child 2 is 嗜血权杖, after the header and 铁剑; its 400 to build and 800 in total match its
		// detail screen below.
		View row = ((ListView) list.findViewById(R.id.list)).getChildAt(2);
		assertEquals("400", text(row, R.id.tv_item_compose_num));
		assertEquals("800", text(row, R.id.tv_item_total_num));

		// The category screen is still usable after the list was followed, so its search field is
		// used next.
		EditText search = (EditText) types.findViewById(R.id.editText1);
		search.setText("宝石");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent keyword = AppRunner.nextStarted();
		assertEquals(ItemListActivity.class.getName(), keyword.getComponent().getClassName());
		assertEquals("名称 赤红宝石 蔚蓝宝石", shownItems(AppRunner.follow(keyword), 3));
	}

	@Test
	public void detailShowsNeedsAndBuildsIntoAndOpensThem() throws Exception {
		Intent category = new Intent().putExtra("HeroId", "5");
		// The component is set by package and class name, so follow can start the list without a
		// context.
		category.setClassName("com.callatix.gtv", ItemListActivity.class.getName());
		Activity list = AppRunner.follow(category);
		shownItems(list, 5);
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Row 1 is 铁剑 because row 0 is the header.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// 铁剑 builds into 8, 14 and 15 and needs nothing
		Activity sword = detail(AppRunner.nextStarted(), "铁剑", "铁剑：+50物理伤害。", "400", "400");
		// An item that needs nothing hides both its compose title and its needs list.
		assertEquals(View.GONE, sword.findViewById(R.id.ll_compose_title).getVisibility());
		assertEquals(View.GONE, sword.findViewById(R.id.listview_need).getVisibility());
		ListView into = (ListView) sword.findViewById(R.id.listview_can);
		assertEquals(3, into.getAdapter().getCount());
		assertEquals("嗜血权杖", ((Map<?, ?>) into.getAdapter().getItem(0)).get("tv_goods_detail_needs_compose"));

		// Opening an item that this one builds into finishes the current detail screen before the
		// next one is checked.
		into.performItemClick(into.getChildAt(0), 0, 0);
		assertTrue(sword.isFinishing());
		// 嗜血权杖 needs 铁剑 and builds into 嗜血战刃
		Activity sceptre = detail(AppRunner.nextStarted(), "嗜血权杖", "嗜血权杖：+80生命偷取、+50物理伤害。", "400", "800");
		ListView needs = (ListView) sceptre.findViewById(R.id.listview_need);
		assertEquals(1, needs.getAdapter().getCount());
		assertEquals("铁剑", text(needs.getChildAt(0), R.id.tv_goods_detail_needs_compose));
		assertEquals("400", text(needs.getChildAt(0), R.id.tv_goods_detail_needs_compose_money));
		assertEquals(1, ((ListView) sceptre.findViewById(R.id.listview_can)).getAdapter().getCount());

		needs.performItemClick(needs.getChildAt(0), 0, 0);
		// 铁剑 is item 5, going by the list of items 5, 8, 14 and 15; this intent is only consumed,
		// not followed, so the sceptre screen stays current.
		assertEquals("5", AppRunner.nextStarted().getStringExtra("ItemId"));
		ListView sceptreInto = (ListView) sceptre.findViewById(R.id.listview_can);
		sceptreInto.performItemClick(sceptreInto.getChildAt(0), 0, 0);
		// 嗜血战刃 builds into nothing
		Activity blade = detail(AppRunner.nextStarted(), "嗜血战刃", "嗜血战刃：+50物理伤害、+80生命偷取。", "1050", "2850");
		assertEquals(View.VISIBLE, blade.findViewById(R.id.listview_need).getVisibility());
		// An item that builds into nothing hides its builds-into title and list, while its needs
		// list stays shown.
		assertEquals(View.GONE, blade.findViewById(R.id.ll_can_title).getVisibility());
		assertEquals(View.GONE, blade.findViewById(R.id.listview_can).getVisibility());
	}

	@Test
	public void theKeyboardsSearchOpensOneListAndOfflineADetailSaysSo() throws Exception {
		EditText search = (EditText) AppRunner.launch(ItemTypeActivity.class).findViewById(R.id.editText1);
		search.setText("宝石");
		// The keyboard search action starts exactly one list with the keyword.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("宝石", started().getStringExtra("HeroId"));
		// A full ENTER press, down then up, must start one more list and not two, as the null
		// check that follows confirms.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("宝石", started().getStringExtra("HeroId"));
		assertNull(started());

		// Every network the connectivity service reports is marked disconnected, so the detail
		// screen finds no connection.
		for (NetworkInfo network : ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Intent intent = new Intent().putExtra("ItemId", "5");
		intent.setClassName("com.callatix.gtv", ItemDetailActivity.class.getName());
		final Activity detail = AppRunner.follow(intent);
		// The loading panel ll_jiazai goes away even though loading failed; only then is the toast
		// checked.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.ll_jiazai).getVisibility() == View.GONE;
			}
		}));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	private static Intent started() {
		// Returns null when nothing more was started, which lets a test prove that no screen was
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the detail screen the app asked for and checks what it shows once loaded. */
	private static Activity detail(Intent intent, String name, String note, String price, String total)
			throws Exception {
		// The started screen is checked before it is followed, so a wrong intent fails here and
		// not later with a missing view.
		assertEquals(ItemDetailActivity.class.getName(), intent.getComponent().getClassName());
		final Activity detail = AppRunner.follow(intent);
		// scrollView1 becomes visible only after the detail loads, so the fields are read after
		// this wait.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		}));
		// text() takes a View, so the decor view stands for the whole screen.
		assertEquals(name, text(detail.getWindow().getDecorView(), R.id.tv_item_detail_name));
		assertEquals(note, text(detail.getWindow().getDecorView(), R.id.tv_item_detail_attribute1));
		assertEquals(price, text(detail.getWindow().getDecorView(), R.id.tv_compose_need_money));
		assertEquals(total, text(detail.getWindow().getDecorView(), R.id.tv_item_detail_num));
		return detail;
	}

	/** Waits for the item list to show that many rows and gives their names. */
	private static String shownItems(final Activity list, final int count) throws Exception {
		// Waits until the list is visible and its adapter holds exactly count rows, then joins
		// their "tv_item_name" values; row 0 is the header, so the result starts with 名称, e.g. a
		// count of 3 gives "名称 赤红宝石 蔚蓝宝石".
		final ListView rows = (ListView) list.findViewById(R.id.list);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null
						&& rows.getAdapter().getCount() == count;
			}
		}));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < count; i++) {
			names.append(i > 0 ? " " : "").append(((Map<?, ?>) rows.getAdapter().getItem(i)).get("tv_item_name"));
		}
		return names.toString();
	}

	private static String text(View parent, int id) {
		// The view with that id must be a TextView, or the cast fails.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
