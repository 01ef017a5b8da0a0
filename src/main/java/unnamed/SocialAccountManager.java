/*
 * Restores, saves and clears login state for five account types numbered 1 to 5, each tied to a
 * session from SessionManager and to a set of string keys in DeviceInfo2. loadAccounts reads the
 * stored keys into user info and token objects and hands them to each session's setAccount;
 * saveAccount writes a session's profile and token back under the same keys; clearAccount deletes
 * the cached head image, logs the session out and removes the keys. A head image comes from the
 * cached file first, otherwise from a bundled drawable, and a HeadImageDownloader thread fetches
 * the remote image when the cache missed and a URL is stored. Each type number must match across
 * getSession, HeadImageDownloader and the three switch blocks, as must the key names in all three
 * methods.
 */
package unnamed;

import android.content.Context;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.weibo.Weibo;

public final class SocialAccountManager {
	/**
	 * Created eagerly; the class has no instance fields and every other method is static, so the
	 * instance carries no state.
	 */
	private static SocialAccountManager instance = new SocialAccountManager();

	public static SocialAccountManager getInstance() {
		return instance;
	}

	private SocialAccountManager() {
	}

	/**
	 * Each type is restored only when its stored uid is non-null; otherwise its session is not
	 * touched. The five blocks are independent, so one missing account does not stop the others.
	 */
	public static void loadAccounts(Context context) {
		// Sina Weibo
		SinaUserInfo sinaUser = new SinaUserInfo();
		sinaUser.uid = DeviceInfo2.getInstance().getString("sinaweibo_uid");
		if (sinaUser.uid != null) {
			sinaUser.name = DeviceInfo2.getInstance().getString("sinaweibo_screenname");
			sinaUser.headUrl = DeviceInfo2.getInstance().getString("sinaweibo_headurl");
			// The file name comes from the profile, so the cache file is found under the files
			// directory by that name.
			sinaUser.head = DrawableFiles.loadCachedDrawable(context, sinaUser
					.getHeadFileName());
			// For this type the download check runs before the fallback is assigned, so it still
			// sees the cache miss; the other types assign the fallback first and test head inside
			// the same branch, with the same outcome.
			if (sinaUser.head == null && sinaUser.headUrl != null) {
				final HeadImageDownloader downloader = new HeadImageDownloader(
						1, sinaUser.headUrl);
				downloader.start();
			}
			if (sinaUser.head == null)
				sinaUser.head = DrawableLoader
						.loadDrawable("galmevel_sina_head.png");
			SinaToken sinaToken = new SinaToken();
			sinaToken.accessToken = DeviceInfo2.getInstance().getString("sinaweibo_accesstoken");
			String sinaSocialId = DeviceInfo2.getInstance().getString("sinaweibo_idtv3");
			// This token carries only the access token; the social id is read from its own key and
			// passed alongside.
			SessionManager.getInstance().getSession(1)
					.setAccount(sinaUser, sinaToken, sinaSocialId);
		}

		// QQ Weibo
		QqUserInfo qqUser = new QqUserInfo();
		qqUser.uid = DeviceInfo2.getInstance().getString("qqweibo_userid");
		if (qqUser.uid != null) {
			qqUser.name = DeviceInfo2.getInstance().getString("qqweibo_username");
			qqUser.headUrl = DeviceInfo2.getInstance().getString("qqweibo_headurl");
			qqUser.head = DrawableFiles.loadCachedDrawable(context, qqUser.getHeadFileName());
			if (qqUser.head == null) {
				qqUser.head = DrawableLoader.loadDrawable("galmevel_qq_head.png");
				if (qqUser.headUrl != null) {
					final HeadImageDownloader downloader = new HeadImageDownloader(
							2, qqUser.headUrl);
					downloader.start();
				}
			}
			QqToken qqToken = new QqToken();
			qqToken.accessToken = DeviceInfo2.getInstance().getString("qqweibo_tokenkey");
			// openId is read from the key whose name ends in "tokensecret"; saveAccount writes
			// that same key from openId, so the pair stays consistent.
			qqToken.openId = DeviceInfo2.getInstance().getString("qqweibo_tokensecret");
			String qqSocialId = DeviceInfo2.getInstance().getString("qqweibo_idtv3");
			SessionManager.getInstance().getSession(2)
					.setAccount(qqUser, qqToken, qqSocialId);
		}

		// Renren
		RenrenUserInfo renrenUser = new RenrenUserInfo();
		renrenUser.uid = DeviceInfo2.getInstance().getString("renren_uid");
		if (renrenUser.uid != null) {
			renrenUser.name = DeviceInfo2.getInstance().getString("renren_username");
			// This type uses the unprefixed key "headurl"; saveAccount and clearAccount use that
			// exact key too, so a rename must change all three.
			renrenUser.headUrl = DeviceInfo2.getInstance().getString("headurl");
			renrenUser.head = DrawableFiles.loadCachedDrawable(context,
					renrenUser.getHeadFileName());
			if (renrenUser.head == null) {
				renrenUser.head = DrawableLoader.loadDrawable("galmevel_icon.png");
				if (renrenUser.headUrl != null) {
					final HeadImageDownloader downloader = new HeadImageDownloader(
							3, renrenUser.headUrl);
					downloader.start();
				}
			}
			RenrenToken renrenToken = new RenrenToken();
			renrenToken.accessToken = DeviceInfo2.getInstance().getString("renren_token");
			renrenToken.refreshToken = DeviceInfo2.getInstance().getString("renren_refreshtoken");
			// Long.parseLong throws NumberFormatException for a missing (null) or non-numeric
			// value, which leaves expiresIn at 0. Since saveAccount compares expiresIn with
			// currentTimeMillis, a 0 here never passes that check.
			try {
				renrenToken.expiresIn = Long.parseLong(DeviceInfo2.getInstance().getString(
						"renren_expiresin"));
			} catch (NumberFormatException e) {
				renrenToken.expiresIn = 0;
				e.printStackTrace();
			}
			String renrenSocialId = DeviceInfo2.getInstance().getString("renren_idtv3");
			SessionManager.getInstance().getSession(3)
					.setAccount(renrenUser, renrenToken, renrenSocialId);
		}

		// Facebook
		FacebookUser facebookUser = new FacebookUser();
		facebookUser.uid = DeviceInfo2.getInstance().getString("facebook_uid");
		if (facebookUser.uid != null) {
			facebookUser.name = DeviceInfo2.getInstance().getString("facebook_screenname");
			facebookUser.headUrl = DeviceInfo2.getInstance().getString("facebook_headurl");
			facebookUser.head = DrawableFiles.loadCachedDrawable(context,
					facebookUser.getHeadFileName());
			if (facebookUser.head == null) {
				facebookUser.head = DrawableLoader.loadDrawable("galmevel_icon.png");
				if (facebookUser.headUrl != null) {
					final HeadImageDownloader downloader = new HeadImageDownloader(
							4, facebookUser.headUrl);
					downloader.start();
				}
			}
			FacebookAccessToken facebookToken = new FacebookAccessToken();
			facebookToken.accessToken = DeviceInfo2.getInstance().getString("facebook_accesstoken");
			try {
				// Same parsing rule as above: an absent or bad value gives expires 0, which
				// saveAccount treats as already expired.
				facebookToken.expires = Long.parseLong(DeviceInfo2.getInstance().getString(
						"facebook_accessexpires"));
			} catch (NumberFormatException e) {
				facebookToken.expires = 0;
				e.printStackTrace();
			}
			String facebookSocialId = DeviceInfo2.getInstance().getString("facebook_idtv3");
			SessionManager.getInstance().getSession(4)
					.setAccount(facebookUser, facebookToken, facebookSocialId);
		}

		// Twitter
		TwitterUserInfo twitterUser = new TwitterUserInfo();
		twitterUser.uid = DeviceInfo2.getInstance().getString("twitter_uid");
		if (twitterUser.uid != null) {
			twitterUser.name = DeviceInfo2.getInstance().getString("twitter_uname");
			twitterUser.headUrl = DeviceInfo2.getInstance().getString("twitter_url");
			twitterUser.head = DrawableFiles.loadCachedDrawable(context,
					twitterUser.getHeadFileName());
			if (twitterUser.head == null) {
				twitterUser.head = DrawableLoader.loadDrawable("galmevel_icon.png");
				if (twitterUser.headUrl != null) {
					final HeadImageDownloader downloader = new HeadImageDownloader(
							5, twitterUser.headUrl);
					downloader.start();
				}
			}
			TwitterToken twitterToken = new TwitterToken();
			twitterToken.accessToken = DeviceInfo2.getInstance().getString("twitter_accesstoken_key");
			twitterToken.tokenSecret = DeviceInfo2.getInstance().getString("twitter_accesstoken_secret");
			// This type passes an empty social id, and saveAccount stores no social id for it
			// either.
			SessionManager.getInstance().getSession(5)
					.setAccount(twitterUser, twitterToken, "");
		}
	}

	/**
	 * Background thread that fills in a head image. type picks the session (1 to 5) whose profile
	 * receives it. Nothing happens when GalmevelEnvironment.getChannelLoader() returns null.
	 */
	static final class HeadImageDownloader extends Thread {
		/**
		 * The session number, 1 to 5, whose profile receives the image.
		 */
		private int type;
		/**
		 * The URL handed to saveImage.
		 */
		private String url;

		public HeadImageDownloader(int type, String url) {
			this.type = type;
			this.url = url;
		}

		@Override
		public final void run() {
			super.run();
			// The profile is looked up when the thread runs, so the image goes to whatever profile
			// the session holds at that moment.
			LoginProfile info = SessionManager.getInstance().getSession(type).profile;
			SignImageWriter imageLoader = GalmevelEnvironment.getChannelLoader();
			if (imageLoader != null) {
				// The image is saved under the profile's head file name, the same name
				// loadAccounts passes to loadCachedDrawable on the next start.
				imageLoader.saveImage(url, info.getHeadFileName());
				// The drawable is fetched again from the profile's current headUrl, not from the
				// url field; if that fetch fails, loadDrawableFromUrl returns null and head
				// becomes null, replacing the fallback.
				info.head = DrawableFiles.loadDrawableFromUrl(info.headUrl);
			}
		}
	}

	/**
	 * Writes the core fields of one type only when all of them are non-null; the head URL and
	 * social id are written on their own checks, so they can be saved even when the core block is
	 * skipped. A type outside 1 to 5 does nothing. Each cast expects getSession to return the
	 * matching session class.
	 */
	public static void saveAccount(int type) {
		switch (type) {
		case 1: {
			SinaSession sinaSession = (SinaSession) SessionManager.getInstance().getSession(1);
			String tokenString = ((SinaToken) sinaSession.token).accessToken;
			SinaUserInfo userInfo = (SinaUserInfo) sinaSession.profile;
			String uid = userInfo.uid;
			String screenname = userInfo.name;
			// Nothing is written unless token, uid and name are all present, so a half-filled
			// account never overwrites stored values.
			if (tokenString != null && uid != null && screenname != null) {
				DeviceInfo2.getInstance()
						.putString("sinaweibo_accesstoken", tokenString);
				DeviceInfo2.getInstance().putString("sinaweibo_uid", uid);
				DeviceInfo2.getInstance().putString("sinaweibo_screenname", screenname);
			}
			if (userInfo.headUrl != null)
				DeviceInfo2.getInstance().putString("sinaweibo_headurl",
						userInfo.headUrl);
			if (sinaSession.socialId != null)
				DeviceInfo2.getInstance().putString("sinaweibo_idtv3",
						sinaSession.socialId);
		}
			break;
		case 2: {
			QqSession qqSession = (QqSession) SessionManager.getInstance().getSession(2);
			QqToken token = (QqToken) qqSession.token;
			String tokenKey = token.accessToken;
			String openId = token.openId;
			QqUserInfo userInfo = (QqUserInfo) qqSession.profile;
			String uid = userInfo.uid;
			String username = userInfo.name;
			// Both token parts must be present here, unlike type 1, which needs only the access
			// token.
			if (tokenKey != null && openId != null && uid != null
					&& username != null) {
				DeviceInfo2.getInstance().putString("qqweibo_tokenkey", tokenKey);
				DeviceInfo2.getInstance().putString("qqweibo_tokensecret", openId);
				DeviceInfo2.getInstance().putString("qqweibo_userid", uid);
				DeviceInfo2.getInstance().putString("qqweibo_username", username);
			}
			if (userInfo.headUrl != null)
				DeviceInfo2.getInstance().putString("qqweibo_headurl",
						userInfo.headUrl);
			if (qqSession.socialId != null)
				DeviceInfo2.getInstance().putString("qqweibo_idtv3",
						qqSession.socialId);
		}
			break;
		case 3: {
			RenrenSession renrenSession = (RenrenSession) SessionManager.getInstance()
					.getSession(3);
			RenrenToken token = (RenrenToken) renrenSession.token;
			String tokenString = token.accessToken;
			String refreshToken = token.refreshToken;
			long expiresIn = token.expiresIn;
			RenrenUserInfo userInfo = (RenrenUserInfo) renrenSession.profile;
			String uid = userInfo.uid;
			String username = userInfo.name;
			// expiresIn is compared with currentTimeMillis, so it is an absolute time in epoch
			// milliseconds, not a duration; for example 0 from a failed parse never passes.
			// refreshToken is not checked and may be stored as null.
			if (tokenString != null
					&& System.currentTimeMillis() < expiresIn
					&& uid != null && username != null) {
				DeviceInfo2.getInstance().putString("renren_token", tokenString);
				DeviceInfo2.getInstance().putString("renren_refreshtoken", refreshToken);
				// Stored as a decimal string, the form Long.parseLong reads back in loadAccounts.
				DeviceInfo2.getInstance().putString("renren_expiresin",
						expiresIn + "");
				DeviceInfo2.getInstance().putString("renren_uid", uid);
				DeviceInfo2.getInstance().putString("renren_username", username);
			}
			if (userInfo.headUrl != null)
				DeviceInfo2.getInstance().putString("headurl",
						userInfo.headUrl);
			if (renrenSession.socialId != null)
				DeviceInfo2.getInstance().putString("renren_idtv3",
						renrenSession.socialId);
		}
			break;
		case 4: {
			FacebookWeibo facebookSession = (FacebookWeibo) SessionManager
					.getInstance().getSession(4);
			FacebookAccessToken token = (FacebookAccessToken) facebookSession.token;
			String tokenString = token.accessToken;
			long expiresIn = token.expires;
			FacebookUser userInfo = (FacebookUser) facebookSession.profile;
			String uid = userInfo.uid;
			String screenname = userInfo.name;
			// The token is stored only while its expiry time lies in the future, measured in epoch
			// milliseconds like the check for type 3.
			if (expiresIn > System.currentTimeMillis()
					&& tokenString != null && uid != null
					&& screenname != null) {
				DeviceInfo2.getInstance().putString("facebook_uid", uid);
				DeviceInfo2.getInstance()
						.putString("facebook_screenname", screenname);
				DeviceInfo2.getInstance().putString("facebook_accesstoken",
						tokenString);
				DeviceInfo2.getInstance().putString("facebook_accessexpires",
						expiresIn + "");
			}
			if (userInfo.headUrl != null)
				DeviceInfo2.getInstance().putString("facebook_headurl",
						userInfo.headUrl);
			if (facebookSession.socialId != null)
				DeviceInfo2.getInstance().putString("facebook_idtv3",
						facebookSession.socialId);
		}
			break;
		case 5: {
			TwitterSession twitterSession = (TwitterSession) SessionManager
					.getInstance().getSession(5);
			TwitterToken token = (TwitterToken) twitterSession.token;
			String tokenKey = token.accessToken;
			String tokenSecret = token.tokenSecret;
			TwitterUserInfo userInfo = (TwitterUserInfo) twitterSession.profile;
			String uid = userInfo.uid;
			String uname = userInfo.name;
			// A null head URL is stored as an empty string, and only inside the core block; this
			// type has no separate head URL or social id write.
			String twitterUrl = userInfo.headUrl == null ? "" : userInfo.headUrl;
			if (tokenKey != null && uid != null && uname != null) {
				DeviceInfo2.getInstance().putString("twitter_accesstoken_key", tokenKey);
				DeviceInfo2.getInstance().putString("twitter_accesstoken_secret",
						tokenSecret);
				DeviceInfo2.getInstance().putString("twitter_uid", uid);
				DeviceInfo2.getInstance().putString("twitter_uname", uname);
				DeviceInfo2.getInstance().putString("twitter_url", twitterUrl);
			}
		}
			break;
		}
	}

	/**
	 * Reads the head file name from the profile first, so session.profile must be non-null, then
	 * deletes that cache file, logs out and removes the keys. A type outside 1 to 5 still logs out
	 * but removes no keys, since the switch has no default.
	 */
	public static void clearAccount(final Context context, int type) {
		Weibo session = SessionManager.getInstance().getSession(type);
		String headFileName = session.profile.getHeadFileName();
		if (headFileName != null)
			DrawableFiles.deleteCachedFile(context, headFileName);
		SessionManager.getInstance().getSession(type).logout();
		switch (type) {
		case 1:
			DeviceInfo2.getInstance().remove("sinaweibo_screenname");
			DeviceInfo2.getInstance().remove("sinaweibo_uid");
			DeviceInfo2.getInstance().remove("sinaweibo_accesstoken");
			DeviceInfo2.getInstance().remove("sinaweibo_idtv3");
			DeviceInfo2.getInstance().remove("sinaweibo_headurl");
			break;
		case 2:
			DeviceInfo2.getInstance().remove("qqweibo_tokenkey");
			DeviceInfo2.getInstance().remove("qqweibo_tokensecret");
			DeviceInfo2.getInstance().remove("qqweibo_userid");
			DeviceInfo2.getInstance().remove("qqweibo_username");
			DeviceInfo2.getInstance().remove("qqweibo_idtv3");
			DeviceInfo2.getInstance().remove("qqweibo_headurl");
			break;
		case 3:
			DeviceInfo2.getInstance().remove("renren_uid");
			DeviceInfo2.getInstance().remove("renren_username");
			DeviceInfo2.getInstance().remove("renren_token");
			DeviceInfo2.getInstance().remove("renren_refreshtoken");
			DeviceInfo2.getInstance().remove("renren_expiresin");
			DeviceInfo2.getInstance().remove("renren_idtv3");
			// The shared unprefixed key, removed only for type 3.
			DeviceInfo2.getInstance().remove("headurl");
			break;
		case 4:
			DeviceInfo2.getInstance().remove("facebook_uid");
			DeviceInfo2.getInstance().remove("facebook_screenname");
			DeviceInfo2.getInstance().remove("facebook_accesstoken");
			DeviceInfo2.getInstance().remove("facebook_accessexpires");
			DeviceInfo2.getInstance().remove("facebook_idtv3");
			DeviceInfo2.getInstance().remove("facebook_headurl");
			break;
		case 5:
			DeviceInfo2.getInstance().remove("twitter_accesstoken_key");
			DeviceInfo2.getInstance().remove("twitter_accesstoken_secret");
			DeviceInfo2.getInstance().remove("twitter_url");
			DeviceInfo2.getInstance().remove("twitter_uid");
			DeviceInfo2.getInstance().remove("twitter_uname");
		}
	}
}
