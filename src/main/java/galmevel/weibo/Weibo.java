/*
 * Base class for a social sign-in session on one platform. A caller sets the app key, secret and
 * callback URL with setAppInfo, opens getAuthUrl in a page, and passes each URL the page loads to
 * handleCallback until it returns true. prepare then runs off the UI thread, after which the
 * session can post text or a photo with its token. A stored account can instead be restored
 * through setAccount. Subclasses send their calls through request and upload and can pass replies
 * through checked to turn platform errors into WeiboException.
 */
package galmevel.weibo;

import galmevel.weibo.utils.WeiboUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessToken;
import unnamed.LoginProfile;

/**
 * One sign-in platform. A session builds the platform's sign-in page URL, takes the account from
 * the callback URL the page ends on, fills the profile in prepare, and posts with the token.
 * socialId is the account's id kept with it by SocialAccountManager.
 */
public abstract class Weibo {
	/**
	 * Empty strings until setAppInfo stores the platform's values.
	 */
	public String appKey = "";
	public String appSecret = "";
	/**
	 * The URL the sign-in page redirects to when it is done. Set by setAppInfo.
	 */
	protected String callbackUrl;
	public AccessToken token;
	public LoginProfile profile;
	public String socialId;

	public abstract String getAuthUrl() throws WeiboException;

	/**
	 * Returns true when url is the platform's callback carrying the account.
	 */
	public abstract boolean handleCallback(String url);

	/**
	 * Runs off the UI thread after handleCallback accepted the callback: completes the token
	 * where the platform needs a second step and fills the profile.
	 */
	public abstract String prepare() throws WeiboException;

	/**
	 * Needs token and profile already set, by sign-in or setAccount; true only when both the token
	 * string and the uid are present.
	 */
	public boolean isValid() {
		return token.accessToken != null && profile.uid != null;
	}

	/**
	 * Replaces the whole account at once, e.g. when restoring one saved earlier instead of signing
	 * in again.
	 */
	public void setAccount(LoginProfile userInfo, AccessToken accessToken, String socialId) {
		profile = userInfo;
		token = accessToken;
		this.socialId = socialId;
	}

	public abstract String postStatus(String message) throws WeiboException;

	public String postStatusWithLink(String message, String url) throws WeiboException {
		// Joined with one space: message "Hi" and url "u" give "Hi u".
		return postStatus(message + " " + url);
	}

	public abstract String postPhoto(String message, byte[] image, String filename) throws WeiboException;

	public abstract void logout();

	/**
	 * Must be called before getAuthUrl, since the sign-in URL and the callback check depend on
	 * these values.
	 */
	public void setAppInfo(String appKey, String appSecret, String callbackUrl) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.callbackUrl = callbackUrl;
	}

	/**
	 * The response when it is a JSON object without errorKey; anything else is an error, thrown
	 * with the response as its message.
	 */
	protected static String checked(String response, String errorKey) throws WeiboException {
		try {
			// For example, with errorKey "error", {"id":1} is returned, {"error":"x"} is thrown,
			// and a non-JSON reply fails parsing and is thrown as well. A null response is thrown
			// with a null message.
			if (response != null && !new JSONObject(response).has(errorKey)) {
				return response;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new WeiboException(response);
	}

	/**
	 * params holds NameValuePair2 entries. authorization, when not null, is sent as the
	 * Authorization header. Returns the body whatever the status.
	 */
	protected final String request(String url, String method, ArrayList params,
			String authorization) throws WeiboException {
		return WeiboUtils.openUrl(url, method, params, authorization);
	}

	/**
	 * Multipart POST of params followed by image as the part imageName.
	 */
	protected final String upload(String url, ArrayList params, String authorization,
			byte[] image, String imageName, String filename) throws WeiboException {
		return WeiboUtils.upload(url, params, authorization, image, imageName, filename);
	}
}
