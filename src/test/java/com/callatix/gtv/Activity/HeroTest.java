/*
 * Drives the hero and data screens under Robolectric: the data hub's tiles, the hero grid's role
 * and keyword filters, and the hero page's tabs for skills, skill order, runes, guides and videos.
 * Every test first runs setUp, which calls AppRunner.start and turns one sandbox feature flag off.
 * It then launches a screen, clicks views, and either checks the intent that AppRunner.nextStarted
 * hands back or asserts that AppRunner.waitFor returns true for a condition built by the private
 * Callable helpers at the bottom. The two empty shadows named in the Config make each tab's
 * content the window of a real child activity, which tab() reads from the TabHost's current view.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HeroTest.FrameworkTabHost.class, HeroTest.FrameworkTabSpec.class })
public class HeroTest {
	/**
	 * Robolectric's own TabHost shadow only records the tabs and starts none of their screens;
	 * these empty shadows let the framework's TabHost and LocalActivityManager run instead.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	// Pairs with FrameworkTabHost: with no shadow behaviour of its own, the framework's TabSpec
	// builds the tab content, so a tab given an intent gets a started child screen.
	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	// the stand-in's img/ and pic/ colours
	private static final int ORANGE = 0xFFF08C2A, GREEN = 0xFF3FA64F, BLUE = 0xFF3A62D0, PURPLE = 0xFF8C4FC9;

	// Runs before every test, so each test starts after AppRunner.start and with the sandbox flag
	// already off before any activity is launched.
	@Before
	public void setUp() throws Exception {
		AppRunner.start();
		// When a LocalActivityManager starts a tab's screen, the SDK-sandbox check behind this flag
		// reads the ActivityThread's system context, which Robolectric's lacks; the tabs here are
		// the app's own screens, so the check is turned off.
		Field flags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		// The flag object sits in a static field of Flags, so it is read and replaced by
		// reflection; setAccessible lets get and set reach it whatever its access modifier.
		flags.setAccessible(true);
		// The fake is built over the flags currently installed, so every other flag keeps that
		// value and only the one set next changes; a second setUp in the same process wraps the
		// fake from the run before, and the flag stays off either way.
		FakeFeatureFlagsImpl device = new FakeFeatureFlagsImpl((FeatureFlags) flags.get(null));
		device.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Passing null as the target works because the field is static; from here on, every read
		// of FEATURE_FLAGS in the process gets the fake.
		flags.set(null, device);
	}

	// Each click is checked right after it happens, so nextStarted hands back intents in click
	// order: hero list first, then item list.
	@Test
	public void dataHubTilesOpenHeroesAndItemsAndTheThirdToasts() throws Exception {
		LolMaterialActivity hub = AppRunner.launch(LolMaterialActivity.class);
		hub.findViewById(R.id.imageView1).performClick();
		assertEquals(HeroTypeActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		hub.findViewById(R.id.imageView2).performClick();
		assertEquals(ItemTypeActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// The third tile starts no screen here; only the toast text it leaves is checked.
		hub.findViewById(R.id.imageView3).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real action bar, so
		// the settings item's title can be read back.
		Menu menu = new RoboMenu(hub);
		hub.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle());
	}

	@Test
	public void heroListFiltersByRoleAndKeywordAndOpensTheHero() throws Exception {
		HeroTypeActivity list = AppRunner.launch(HeroTypeActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.gv_widget);
		// The grid fills when loading ends, so the count is read only after the loading panel
		// clist_hero_type has become visible.
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		assertEquals(7, grid.getAdapter().getCount());

		// Choosing the outdoor role refills the same grid; names() joins the items in adapter
		// order, so order matters in the expected string.
		list.findViewById(R.id.radio_hero_outdoor).performClick();
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		assertEquals("烈焰剑士 暗影刺客 大地战神", names(grid));

		EditText search = (EditText) list.findViewById(R.id.editText1);
		search.setText("射手");
		// A single ENTER key-down sent to the field starts the keyword search, which narrows the
		// grid to the one matching hero.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		assertEquals("疾风射手", names(grid));

		// The view passed is null and only position 0 is given, so the intent's HeroId comes from
		// the first row of the filtered grid: "4" for 疾风射手.
		grid.performItemClick(null, 0, 0);
		Intent hero = AppRunner.nextStarted();
		assertEquals(HeroDataActivity.class.getName(), hero.getComponent().getClassName());
		assertEquals("4", hero.getStringExtra("HeroId"));
	}

	@Test
	public void onlyTheLatestRoleOrSearchFillsTheHeroList() throws Exception {
		HeroTypeActivity list = AppRunner.launch(HeroTypeActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.gv_widget);
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		// a role chosen while the one before still loads shows that role alone
		list.findViewById(R.id.radio_hero_adc).performClick();
		list.findViewById(R.id.radio_hero_assist).performClick();
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		assertEquals("寒冰法师 圣光守护", names(grid));
		// the soft keyboard's search action
		EditText search = (EditText) list.findViewById(R.id.editText1);
		search.setText("射手");
		// onEditorAction with IME_ACTION_SEARCH takes the soft keyboard's path, not a key event,
		// and must give the same single-hero result as ENTER.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppRunner.waitFor(visible(list, R.id.clist_hero_type)));
		assertEquals("疾风射手", names(grid));
	}

	@Test
	public void leavingTheHeroPageEndsItsTabScreen() throws Exception {
		// Built through Robolectric.buildActivity rather than AppRunner.launch, so the test holds
		// the controller and can drive pause, stop and destroy itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroDataActivity.class);
		ActivityController<HeroDataActivity> page = Robolectric.buildActivity(HeroDataActivity.class,
				intent.putExtra("HeroId", "1")).setup();
		assertTrue(AppRunner.waitFor(visible(page.get(), R.id.herotitle)));
		// The skill list lives in the tab's child activity, so the context of that list is the
		// child screen whose end is checked below.
		Activity skills = (Activity) tab(page.get()).findViewById(android.R.id.list).getContext();
		// Ending the host page must also end the child screen that LocalActivityManager started
		// for the current tab.
		page.pause().stop().destroy();
		assertTrue(skills.isDestroyed());
	}

	@Test
	public void heroPageFillsTheHeaderAndTheSkillList() throws Exception {
		HeroDataActivity page = heroPage("1");
		assertTrue(AppRunner.waitFor(visible(page, R.id.herotitle)));
		assertEquals("烈焰剑士", text(page, R.id.tvHero_name));
		// attack 4, spells 2, health 3, difficulty 2
		assertEquals(4, litStars(page, R.id.star_acttack));
		assertEquals(2, litStars(page, R.id.star_magic));
		assertEquals(3, litStars(page, R.id.star_defense));
		assertEquals(2, litStars(page, R.id.star_difficulty));

		// tab() returns the child window, so the list is looked up there and not in the page's own
		// views.
		ListView skills = (ListView) tab(page).findViewById(android.R.id.list);
		// rows() waits for the adapter to hold 4 skills and for at least one row to be laid out,
		// so getChildAt(0) is not null below.
		assertTrue(AppRunner.waitFor(rows(skills, 4)));
		assertEquals("烈焰斩", text(skills.getChildAt(0), R.id.tv_skill_name));
		// Clicking the first row unfolds its rl_skill_content panel; the row is fetched again
		// after the wait before its fields are read.
		skills.performItemClick(skills.getChildAt(0), 0, 0);
		assertTrue(AppRunner.waitFor(visible(skills.getChildAt(0), R.id.rl_skill_content)));
		View row = skills.getChildAt(0);
		assertEquals("烈焰斩：对目标造成伤害并附带减速效果。", text(row, R.id.tv_skill_effect));
		assertEquals("12/10/8秒", text(row, R.id.tv_skill_cd));
		assertEquals("600码", text(row, R.id.tv_skill_range));
		assertEquals("50法力", text(row, R.id.tv_skill_consume));
	}

	@Test
	public void skillOrderAndRuneTabsLoadAndSwitchTheirImages() throws Exception {
		HeroDataActivity page = heroPage("1");
		assertTrue(AppRunner.waitFor(visible(page, R.id.herotitle)));

		// tab() is read after the radio click because the TabHost's current view changes with the
		// chosen tab.
		page.findViewById(R.id.radio_addspot).performClick();
		View addspot = tab(page);
		assertTrue(AppRunner.waitFor(visible(addspot, R.id.scrollView1)));
		// low: skillorder 0,1,3,4,5,2; medium: 7,8,9,10,11,6
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_addskill_01, ORANGE)));
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_addskill_06, GREEN)));
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_callskill_01, BLUE)));
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_callskill_02, PURPLE)));
		// The medium level uses its own skill order, so the first and sixth slots swap colours
		// against the low level: first becomes GREEN, sixth ORANGE.
		addspot.findViewById(R.id.btn_level_medium).performClick();
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_addskill_01, GREEN)));
		assertTrue(AppRunner.waitFor(colour(addspot, R.id.img_addskill_06, ORANGE)));

		// The talent tab has its own scrollView1, so tab(page) must be read again after this
		// click.
		page.findViewById(R.id.radio_talent).performClick();
		View talent = tab(page);
		assertTrue(AppRunner.waitFor(visible(talent, R.id.scrollView1)));
		ViewGroup runes = (ViewGroup) talent.findViewById(R.id.listview_hero_talent);
		// Four rune rows are shown; rows 0 and 2 are checked, the first having one attribute line
		// and the third having two.
		assertEquals(4, runes.getChildCount());
		View one = runes.getChildAt(0), two = runes.getChildAt(2);
		assertEquals("攻击印记", text(one, R.id.tv_stamp_one));
		assertEquals("物理攻击+0.95(+8.55)", text(one, R.id.tv_stamp_one_attribute01));
		// A rune with a single attribute leaves its second line as an empty string.
		assertEquals("", text(one, R.id.tv_stamp_one_attribute02));
		assertEquals("X9", text(one, R.id.tv_stamp_one_num));
		assertEquals("+1.34(+12)", text(two, R.id.tv_stamp_one_attribute01));
		assertEquals("+0.1(+1.8)", text(two, R.id.tv_stamp_one_attribute02));
		// The mastery pictures are the stand-in's 320x240 pic/ images. Robolectric decodes
		// Drawable.createFromStream on a network stream to the right size but without its pixels.
		final View mastery = talent.findViewById(R.id.img_talent);
		// With null as the previous picture, any BitmapDrawable background 320 pixels wide passes.
		assertTrue(AppRunner.waitFor(picture(mastery, null)));
		talent.findViewById(R.id.btn_level_high).performClick();
		// The background read right after the click is passed as the old one, so the wait passes
		// only once a different drawable object of the same width replaces it.
		assertTrue(AppRunner.waitFor(picture(mastery, mastery.getBackground())));
	}

	@Test
	public void guideAndVideoTabsListByHeroFoldPlayAndSearch() throws Exception {
		HeroDataActivity page = heroPage("1");
		assertTrue(AppRunner.waitFor(visible(page, R.id.herotitle)));

		page.findViewById(R.id.radio_heroadvisability).performClick();
		View guides = tab(page);
		assertTrue(AppRunner.waitFor(visible(guides, R.id.listview_strategy)));
		final ListView guideList = (ListView) guides.findViewById(R.id.listview_strategy);
		// Three guides are listed for hero 1; clicking the first unfolds ll_hero_strategy and a
		// second click on the same row folds it again.
		assertTrue(AppRunner.waitFor(rows(guideList, 3)));
		assertEquals("烈焰剑士入门攻略", text(guideList.getChildAt(0), R.id.tv_hero_strategy_name));
		guideList.performItemClick(guideList.getChildAt(0), 0, 0);
		assertTrue(AppRunner.waitFor(visible(guideList.getChildAt(0), R.id.ll_hero_strategy)));
		assertEquals("前期以烈焰斩消耗对手，六级后配合焚天之怒寻找击杀机会。", text(guideList.getChildAt(0), R.id.tv_hero_strategy_one));
		guideList.performItemClick(guideList.getChildAt(0), 0, 0);
		assertTrue(AppRunner.waitFor(gone(guideList.getChildAt(0), R.id.ll_hero_strategy)));

		// The video tab reuses the id listview_strategy, so the list is looked up inside the newly
		// shown tab.
		page.findViewById(R.id.radio_videoadvisability).performClick();
		View videos = tab(page);
		assertTrue(AppRunner.waitFor(visible(videos, R.id.listview_strategy)));
		final ListView videoList = (ListView) videos.findViewById(R.id.listview_strategy);
		// videos 1, 7, 13, 18, 19 and 22 name hero 1
		assertTrue(AppRunner.waitFor(rows(videoList, 6)));
		View first = videoList.getChildAt(0);
		assertEquals("阿星解说第1期：烈焰剑士教学", text(first, R.id.tv_search_name));
		assertEquals("2013-07-01 20:01:00", text(first, R.id.tv_time));
		// A video click opens a dialog; only its positive button starts playback, with the clip's
		// address in the url extra.
		videoList.performItemClick(first, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent play = AppRunner.nextStarted();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://files.media-host.example/video/clip1.mp4", play.getStringExtra("url"));

		// The video tab has its own editText1; ENTER there starts SearchVideoActivity, which gets
		// the typed keyword under the extra key HeroId.
		EditText search = (EditText) videos.findViewById(R.id.editText1);
		search.setText("解说");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent found = AppRunner.nextStarted();
		assertEquals(SearchVideoActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("解说", found.getStringExtra("HeroId"));
	}

	// Starts the hero page through AppRunner with the given id under HeroId, as the hero grid
	// does.
	private static HeroDataActivity heroPage(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroDataActivity.class);
		return AppRunner.launch(HeroDataActivity.class, intent.putExtra("HeroId", id));
	}

	/** The content of the tab shown now: the window of the tab's own screen. */
	private static View tab(HeroDataActivity page) {
		// The TabHost is looked up by R.id.tabhost; the result reflects whichever tab was chosen
		// last.
		return ((TabHost) page.findViewById(R.id.tabhost)).getCurrentView();
	}

	// Joins each grid item's "name" value with single spaces in adapter order, e.g. three items
	// give "烈焰剑士 暗影刺客 大地战神"; items must be Maps, and an empty grid gives "".
	private static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The separator goes in only from the second item on, so the string never starts with
			// a space.
			names.append(i > 0 ? " " : "").append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"));
		}
		return names.toString();
	}

	// A child counts as lit only if its background was created from star_yellow, as the drawable's
	// shadow records; any other background, including one not built from a resource, counts as
	// unlit.
	private static int litStars(HeroDataActivity page, int star) {
		ViewGroup stars = (ViewGroup) page.findViewById(star);
		int lit = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			if (shadowOf(stars.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.star_yellow) {
				lit++;
			}
		}
		return lit;
	}

	private static String text(Object parent, int id) {
		// The parent must be a View or an Activity; anything else fails the cast, as does a view
		// with that id that is not a TextView.
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	// Compares the centre pixel of the bitmap on the view: the ImageView's drawable, or the
	// background for any other view. For a 100x60 bitmap that is pixel (50, 30), and the ARGB
	// value must match exactly, alpha included.
	private static Callable<Boolean> colour(final View parent, final int id, final int colour) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View v = parent.findViewById(id);
				Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
				// Until a bitmap is set the condition is false rather than failing, so the image
				// can still be loading when it is first checked.
				if (!(d instanceof BitmapDrawable)) {
					return false;
				}
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
			}
		};
	}

	/** The list holds that many rows and shows them. */
	/** The view's background is a pic/ picture other than the one given. */
	private static Callable<Boolean> picture(final View view, final Drawable before) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = view.getBackground();
				// The != test compares object identity, so a newly decoded drawable passes even if
				// it looks the same; the width of 320 tells the mastery pictures apart from other
				// backgrounds.
				return d instanceof BitmapDrawable && d != before && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Besides the adapter's count, at least one row must be laid out, because the
				// tests read getChildAt(0) right after the wait.
				return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() > 0;
			}
		};
	}

	private static Callable<Boolean> visible(final Object parent, final int id) {
		// visible and gone share shown(), differing only in the visibility they wait for.
		return shown(parent, id, View.VISIBLE);
	}

	private static Callable<Boolean> gone(final Object parent, final int id) {
		return shown(parent, id, View.GONE);
	}

	private static Callable<Boolean> shown(final Object parent, final int id, final int visibility) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The parent may be a View or an Activity, as in text().
				View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
				// A view not found yet counts as not shown, so waiting before inflation returns
				// false instead of throwing.
				return v != null && v.getVisibility() == visibility;
			}
		};
	}
}
