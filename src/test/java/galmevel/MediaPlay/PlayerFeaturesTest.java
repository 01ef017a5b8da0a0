/*
 * Drives VideoActivity and the SDK's overlays through real views and key events, and checks
 * results against the state the HTTP servers report. setUp logs out sessions 1 to 5, collects
 * every MediaPlayer created and registers the two demo streams. play sets the SDK up, starts
 * channel ZXZCVXVM from a throwaway activity and follows the intent. Helpers find views by type
 * and text, take the topmost visible overlay, press keys and poll HTTP endpoints for ad reports
 * and posts. The tests cover the channel keypad, audio channels, favourites, sign-in, stored
 * account keys, sharing, ad exposure and hit reports, and placeholder ads.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.rlm.client.android.MMPlaceHolderView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import galmevel.customWidget.CustomWebView;
import galmevel.types.SDKConf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AdCache;
import unnamed.AdConfig;
import unnamed.DeviceInfo2;
import unnamed.DrawableLoader;
import unnamed.PlaceHolderController;
import unnamed.PlaceHolderRequest;
import unnamed.ProgramInfo;
import unnamed.SessionManager;
import unnamed.SinaToken;
import unnamed.SinaUserInfo;
import unnamed.SocialAccountManager;
import unnamed.TwitterToken;
import unnamed.TwitterUserInfo;

/** The SDK's overlays and ads on the player screen, for the channel startPlay names (101). */
@RunWith(RobolectricTestRunner.class)
public class PlayerFeaturesTest {
	/**
	 * Every MediaPlayer the shadow creates, in creation order; plays looks only at the last one.
	 * JUnit makes a new test instance per test, so the list starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		AppRunner.start();
		// Sessions 1 to 5 are logged out so an account left by an earlier test cannot change what
		// the menu shows.
		for (int type = 1; type <= 5; type++) {
			SessionManager.getInstance().getSession(type).logout();
		}
		// The create listener collects each player so the one really playing can be inspected
		// later.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// Both demo streams get media info, 10000 ms long with no preparation delay, so the shadow
		// players can prepare and start them.
		for (String video : new String[] { "demo1", "demo2" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.media-host.example/video/" + video + ".m3u8"),
					new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
	}

	@After
	public void tearDown() {
		// Releases whatever set-up the test made, through play, setUpSdk or
		// GalmevelEnvironment.setUp.
		AppRunner.tearDownSdk();
	}

	/** The player as the host starts it. */
	private static VideoActivity play() throws Exception {
		AppRunner.setUpSdk();
		// The host activity is fully set up so startPlay can start from it. nextStarted is the
		// intent it started, which follow turns into the running VideoActivity.
		GalmevelEnvironment.startPlay(Robolectric.buildActivity(Activity.class).setup().get(), "ZXZCVXVM");
		return (VideoActivity) AppRunner.follow(AppRunner.nextStarted());
	}

	private static ViewGroup root(Activity activity) {
		// The player's layout root: the first child of the content frame.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The overlay shown: the last layout in the player's root that is visible. */
	private static ViewGroup overlay(Activity activity) {
		ViewGroup root = root(activity);
		// Scanning from the last child takes the topmost visible layout, since later children draw
		// over earlier ones; null when none is visible.
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			if (root.getChildAt(i) instanceof ViewGroup && root.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ViewGroup) root.getChildAt(i);
			}
		}
		return null;
	}

	private static void press(Activity activity, int key) {
		// A down event followed by an up event, as a real key press sends them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	/** The first view in the tree of the type (and with the text, when one is given). */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Pre-order and depth-first: the view itself, then its children in index order, and the
		// first match wins. When a text is given, the type must be a TextView or the cast fails;
		// callers pass text only for Button.
		if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole response body into memory; an error status surfaces as an IOException
		// from openStream.
		return new URL(url).openStream().readAllBytes();
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return AppRunner.waitFor(condition);
	}

	/** Opens the channel keypad, types the channel's number and presses OK: the next screen. */
	private static Intent choose(VideoActivity video, String number) throws Exception {
		// Pressing 2 opens the keypad as the topmost overlay, which is held for every lookup that
		// follows.
		press(video, KeyEvent.KEYCODE_2);
		final ViewGroup keypad = overlay(video);
		// it lists the channels of the channel list, numbered in its order
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(keypad, ListView.class, null).getAdapter().getCount() == 4;
			}
		}));
		// The number button filters the list to one row, whose view with id 1 must show that
		// number.
		find(keypad, Button.class, number).performClick();
		ListView list = find(keypad, ListView.class, null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(number, ((TextView) list.getAdapter().getView(0, null, list).findViewById(1)).getText().toString());
		// OK starts the chosen channel's screen; its intent is returned without being followed.
		find(keypad, Button.class, "OK").performClick();
		return AppRunner.nextStarted();
	}

	/**
	 * True once the newest player is STARTED on exactly this source; an older player on another
	 * stream does not count.
	 */
	private boolean plays(final String url) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
				return last != null && shadowOf(last).getState() == ShadowMediaPlayer.State.STARTED
						&& shadowOf(last).getDataSource().equals(DataSource.toDataSource(url));
			}
		});
	}

	@Test
	public void aDigitOpensTheChannelKeypadWhoseChoicePlays() throws Exception {
		VideoActivity video = play();
		Intent next = choose(video, "4");
		// Channel 4 on the keypad is video id 104, and starting it finishes the player it was
		// chosen from.
		assertEquals(104, next.getIntExtra("channel_id", -1));
		assertTrue(video.isFinishing());
		AppRunner.follow(next);
		// The new player for channel 104 must be started on the demo1 stream.
		assertTrue(plays("http://files.media-host.example/video/demo1.m3u8"));
	}

	/** An audio channel from the keypad: the audio player plays the stream of the channel's links. */
	@Test
	public void anAudioChannelPlaysItsLinksStream() throws Exception {
		// clip1 gets media info so the audio player's shadow can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.media-host.example/video/clip1.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Channel 3 is an audio channel, so OK starts AudioActivity instead of a video player.
		Intent next = choose(play(), "3");
		assertEquals(AudioActivity.class.getName(), next.getComponent().getClassName());
		AppRunner.follow(next);
		// the SDK's push service was started first
		Intent service;
		// Started services queue up, and earlier ones such as the push service are skipped until
		// AudioService's intent comes up. If it never comes, getNextStartedService returns null
		// and the loop throws.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(AudioService.class.getName()));
		// Robolectric does not run a started service on its own, so the intent is built into the
		// service and its start command is called by hand.
		Robolectric.buildService(AudioService.class, service).create().startCommand(0, 1);
		assertTrue(plays("http://files.media-host.example/video/clip1.mp4"));
	}

	/** The favourite control of a live player, shown when the host's conf asks for it on live. */
	@Test
	public void theFavouriteControlAddsAndRemovesThePlayingChannel() throws Exception {
		// A conf is built here instead of using play, so that the favourite icon is switched on
		// for live play.
		SDKConf conf = new SDKConf();
		conf.mAppToken = "YOUR_GALMEVEL_APP_TOKEN";
		conf.mShowFavIconInLivePlayView = true;
		GalmevelEnvironment.setUp(RuntimeEnvironment.getApplication(), conf);
		GalmevelEnvironment.startPlay(Robolectric.buildActivity(Activity.class).setup().get(), "ZXZCVXVM");
		VideoActivity video = (VideoActivity) AppRunner.follow(AppRunner.nextStarted());
		ImageView favorite = null;
		// The favourite icon is the ImageView child aligned to its parent's right edge; if several
		// are, the last one is kept.
		for (int i = 0; i < root(video).getChildCount(); i++) {
			View child = root(video).getChildAt(i);
			if (child instanceof ImageView && ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
				favorite = (ImageView) child;
			}
		}
		assertFalse(favorite.isSelected());
		// Each click toggles both the selection and the store. Selecting adds the playing channel
		// 101, and deselecting removes it, leaving the store null.
		favorite.performClick();
		assertTrue(favorite.isSelected());
		assertEquals(101, ((ProgramInfo) GalmevelEnvironment.getAllFavorite().get(0)).videoId);
		favorite.performClick();
		assertFalse(favorite.isSelected());
		assertNull(GalmevelEnvironment.getAllFavorite());
		// added again, the host's list can remove it
		favorite.performClick();
		GalmevelEnvironment.getAllFavorite();
		// The icon's add and the host's delete share one store, keyed by video id as a string.
		assertTrue(GalmevelEnvironment.deleteFavorite("101"));
		assertNull(GalmevelEnvironment.getAllFavorite());
	}

	/** What a browser does with the provider's sign-in page: sends its form, and is sent on. */
	private static String signIn(String page) throws Exception {
		// Collects every name and value pair of the page's fields with a regex and appends them,
		// URL-encoded, after the user's credentials. The form is posted to the same page without
		// following redirects, and the 302's Location is returned.
		String html = new String(get(page), "UTF-8");
		StringBuilder form = new StringBuilder("userId=viewer&passwd=secret");
		// The pattern needs name before value, both in double quotes; fields written any other way
		// are not sent.
		Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (field.find()) {
			form.append('&').append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed so that Location, where the provider sends the browser next,
		// can be handed to the web view.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	@Test
	public void signingInThroughTheProvidersPagesKeepsTheAccountForTheNextSetUp() throws Exception {
		// the host's app key and callback for the provider
		SessionManager.getInstance().getSession(1).setAppInfo("stubkey", "stubsecret",
				"https://passport.streamhost.example/blank.html");
		final VideoActivity video = play();
		// no account yet: menu shows the platforms; the first is Sina Weibo
		press(video, KeyEvent.KEYCODE_MENU);
		((LinearLayout) overlay(video).getChildAt(0)).getChildAt(0).performClick();
		CustomWebView page = find(overlay(video), CustomWebView.class, null);
		String authorize = shadowOf(page).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith("https://api.weibo.com/oauth2/authorize?"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The client's page callbacks are called by hand. A start and a finish on the authorize
		// page must leave the view visible, then a start on the redirect target completes the
		// sign-in.
		client.onPageStarted(page, authorize, null);
		client.onPageFinished(page, authorize);
		assertEquals(View.VISIBLE, page.getVisibility());
		client.onPageStarted(page, signIn(authorize), null);
		// signed in: the account is kept and the share panel opens
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(overlay(video), EditText.class, null) != null;
			}
		}));
		// The signed-in uid and screen name are saved in DeviceInfo2 under the sinaweibo keys.
		assertEquals("1900000001", DeviceInfo2.getInstance().getString("sinaweibo_uid"));
		assertEquals("电竞观众", DeviceInfo2.getInstance().getString("sinaweibo_screenname"));
		// the next start of the SDK restores it
		GalmevelEnvironment.tearDown();
		SessionManager.getInstance().getSession(1).logout();
		AppRunner.setUpSdk();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SessionManager.getInstance().getSession(1).isValid();
			}
		}));
		assertEquals("电竞观众", SessionManager.getInstance().getSession(1).profile.name);
		assertEquals("2.00stubaccesstoken", SessionManager.getInstance().getSession(1).token.accessToken);
	}

	@Test
	public void signingOutOfTwitterRemovesEveryKeyOfItsAccount() throws Exception {
		AppRunner.setUpSdk();
		TwitterUserInfo user = new TwitterUserInfo();
		user.uid = "2900000001";
		user.name = "viewer";
		TwitterToken token = new TwitterToken();
		token.accessToken = "stubtokenkey";
		token.tokenSecret = "stubtokensecret";
		// setAccount puts the account in session 5's memory, and saveAccount writes it to the
		// store, checked here through its token secret key.
		SessionManager.getInstance().getSession(5).setAccount(user, token, "");
		SocialAccountManager.saveAccount(5);
		assertEquals("stubtokensecret", DeviceInfo2.getInstance().getString("twitter_accesstoken_secret"));
		// clearAccount must remove all five keys, not only the secret checked above.
		SocialAccountManager.clearAccount(RuntimeEnvironment.getApplication(), 5);
		for (String key : new String[] { "twitter_accesstoken_key", "twitter_accesstoken_secret", "twitter_uid",
				"twitter_uname", "twitter_url" }) {
			assertNull(key, DeviceInfo2.getInstance().getString(key));
		}
	}

	@Test
	public void theSharePanelPostsTheTextAndTheChannelsPictureToTheSignedInAccount() throws Exception {
		SinaUserInfo user = new SinaUserInfo();
		user.uid = "1900000001";
		user.name = "电竞观众";
		SinaToken token = new SinaToken();
		token.accessToken = "2.00stubaccesstoken";
		// With an account already in session 1 before play, the menu opens the share panel
		// straight away instead of the platform list.
		SessionManager.getInstance().getSession(1).setAccount(user, token, null);
		final VideoActivity video = play();
		press(video, KeyEvent.KEYCODE_MENU);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(overlay(video), EditText.class, null) != null;
			}
		}));
		find(overlay(video), EditText.class, null).setText("好比赛");
		// The send button is found by the label DrawableLoader.getText gives for 73.
		find(overlay(video), Button.class, DrawableLoader.getText(73)).performClick();
		// the text goes with the programme's share tag, the picture is the channel's
		final String timeline = "https://api.weibo.com/2/statuses/user_timeline.json?access_token=2.00stubaccesstoken";
		final JSONObject[] post = new JSONObject[1];
		// Polls the account's timeline and takes its last status, which must be the typed text
		// followed by a space and the programme's share tag.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray posts = new JSONObject(new String(get(timeline), "UTF-8")).getJSONArray("statuses");
				post[0] = posts.length() > 0 ? posts.getJSONObject(posts.length() - 1) : null;
				return post[0] != null && post[0].getString("text").equals("好比赛 #GTV电竞直播#");
			}
		}));
		// The posted picture, fetched from the status's original_pic address, must match the
		// channel's image file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/files.media-host.example/img/red.png").toPath()),
				get(post[0].getString("original_pic")));
	}

	/** The ad hits and exposures the ad API has had for an ad (its PARAMS are adid=...). */
	private static int reports(String action, String adId) throws Exception {
		// Counts the report entries whose a field is the action and whose adid matches. An entry
		// without adid counts as an empty string and never matches.
		JSONArray all = new JSONArray(new String(get("http://ad.streamhost.example/ad/Adv/reports"), "UTF-8"));
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("a").equals(action) && all.getJSONObject(i).optString("adid").equals(adId)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theProgrammesAdsShowAreReportedAndOpenTheirPages() throws Exception {
		// The counts are taken before play because reports from earlier tests stay on the server;
		// every check below expects exactly one more.
		final int loadingShown = reports("adexposure", "1");
		final int floatingShown = reports("adexposure", "2");
		final int floatingHit = reports("adhit", "2");
		final VideoActivity video = play();
		final List<ImageView> ads = new ArrayList<ImageView>();
		// the loading and floating ads of the SDK's ad store, and the image ad of the ad API
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ads.clear();
				for (int i = 0; i < root(video).getChildCount(); i++) {
					View child = root(video).getChildAt(i);
					// The exact class test leaves ImageView subclasses out, and an ad counts only
					// once its drawable has arrived.
					if (child.getClass() == ImageView.class && ((ImageView) child).getDrawable() != null) {
						ads.add((ImageView) child);
					}
				}
				return ads.size() == 3;
			}
		}));
		// The loading ad for channel 101 must also be in the SDK's ad cache.
		assertTrue(AdCache.getInstance().findLoadingAd(101) != null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each exposure must be reported exactly once: one for the loading ad 1 and one
				// for the floating ad 2.
				return reports("adexposure", "1") == loadingShown + 1 && reports("adexposure", "2") == floatingShown + 1;
			}
		}));
		// the floating ad, in the top right corner: a tap is a hit and shows its page in the pop-up
		ImageView floating = null;
		// Of the three ads, the floating one is the one aligned to its parent's right edge.
		for (ImageView ad : ads) {
			if (((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
				floating = ad;
			}
		}
		floating.performClick();
		// The tap must show a pop-up whose web view has loaded the ad's page, and only then is the
		// hit report awaited.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("http://ad.streamhost.example/pages/floating.html",
				shadowOf(find(popup.getContentView(), CustomWebView.class, null)).getLastLoadedUrl());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return reports("adhit", "2") == floatingHit + 1;
			}
		}));
		// the CP takes RLM placeholder ads too: they rotate
		final MMPlaceHolderView placeHolder = find(root(video), MMPlaceHolderView.class, null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return placeHolder.getDrawable() != null;
			}
		}));
		// The first bitmap is kept by identity; the placeholder has rotated once its drawable
		// holds a different bitmap object.
		final Object first = ((BitmapDrawable) placeHolder.getDrawable()).getBitmap();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) placeHolder.getDrawable()).getBitmap() != first;
			}
		}));
	}

	/**
	 * An RLM ad server that first has no match, then matches an ad whose picture is a file on the
	 * device: the placeholder asks again and shows that picture (decoded as a device decodes it).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPlaceholderWithNoMatchAsksAgainAndShowsAPictureFromAFile() throws Exception {
		// Only the SDK set-up is needed: the controller below is built and wired by hand instead
		// of through a player.
		AppRunner.setUpSdk();
		// The picture is copied to a temp file so the creative URL can name a file on the device.
		File picture = File.createTempFile("rlm-ad", ".png");
		picture.deleteOnExit();
		Files.copy(new File("stubs/data/files/files.media-host.example/img/red.png").toPath(), picture.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The file URL is URL-encoded inside the match's creativeUrl element.
		final String match = "<matches><match><flightId>41</flightId><adId>401</adId><creativeUrl>"
				+ URLEncoder.encode("file://" + picture.getAbsolutePath(), "UTF-8")
				+ "</creativeUrl><eventName>impression</eventName></match></matches>";
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// service URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The first request gets the body false and every later one gets the match; the
				// counter also tells how often the placeholder asked.
				byte[] body = (asked.incrementAndGet() == 1 ? "false" : match).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			final MMPlaceHolderView view = new MMPlaceHolderView(RuntimeEnvironment.getApplication());
			PlaceHolderController placeHolder = new PlaceHolderController("player");
			placeHolder.context = RuntimeEnvironment.getApplication();
			placeHolder.adConfig = new AdConfig();
			placeHolder.adConfig.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/api.php";
			placeHolder.adConfig.settings.timeout = 10000;
			placeHolder.adConfig.settings.orientation = "portrait";
			placeHolder.adConfig.settings.screenResolution = "480x800";
			placeHolder.placeHolderView = view;
			placeHolder.placeHolderReady = true;
			PlaceHolderRequest request = new PlaceHolderRequest();
			// The controller's fields are filled by hand, and the request carries the controller's
			// own requestId.
			request.requestId = placeHolder.requestId;
			// First load: the server answers false, so the view must become INVISIBLE.
			placeHolder.loadAds(request);
			// no match: the placeholder is hidden
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return view.getVisibility() == View.INVISIBLE;
				}
			}));
			// The same request again now gets the match, and the file's picture must be decoded
			// into the view.
			placeHolder.loadAds(request);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return view.getDrawable() != null;
				}
			}));
			// Exactly two requests, one per load, with no extra retry in between.
			assertEquals(2, asked.get());
		} finally {
			// The server is stopped even when an assertion fails, which frees its port.
			server.stop(0);
		}
	}
}
