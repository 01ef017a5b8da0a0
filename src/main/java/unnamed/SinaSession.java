/*
 * Fits Sina Weibo into the shared Weibo session flow with the implicit grant. The token and uid
 * come back in the redirect, and prepare looks up the account with them to fill the profile. The
 * SMS sign-in lookup needs only the app key. Replies pass through checked with the "error" key
 * before they are parsed.
 */
package unnamed;

import android.os.Bundle;

import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;
import galmevel.weibo.utils.WeiboUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina Weibo session: OAuth 2.0 sign-in whose callback carries the token and the uid, then the
 * Weibo API with that token.
 */
public final class SinaSession extends Weibo {

	public SinaSession() {
		super();
		token = new SinaToken();
		profile = new SinaUserInfo();
	}

	@Override
	public String getAuthUrl() throws WeiboException {
		// appSecret is not checked, as the token flow does not send it.
		if (appKey == null || appKey.length() == 0
				|| callbackUrl == null || callbackUrl.length() == 0) {
			throw new WeiboException("Illegal appkey or callback url");
		}
		Bundle parameters = new Bundle();
		parameters.putString("client_id", appKey);
		parameters.putString("response_type", "token");
		parameters.putString("redirect_uri", callbackUrl);
		// mobile asks for the page laid out for phones.
		parameters.putString("display", "mobile");
		return "https://api.weibo.com/oauth2/authorize?" + WeiboUtils.encodeUrl(parameters);
	}

	@Override
	public boolean handleCallback(String url) {
		if (url.startsWith(callbackUrl)) {
			Bundle values = WeiboUtils.parseUrl(url);
			// A redirect that carries error is refused even when it also has a token.
			if (values.getString("error") == null && values.getString("access_token") != null) {
				token.accessToken = values.getString("access_token");
				// Kept because prepare sends it to look up the account. It is null if the redirect
				// left it out.
				profile.uid = values.getString("uid");
				return true;
			}
		}
		return false;
	}

	@Override
	public String prepare() throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("uid", profile.uid));
		params.add(new NameValuePair2("access_token", token.accessToken));
		String response = checked(request("https://api.weibo.com/2/users/show.json", "GET", params, null),
				"error");
		try {
			JSONObject user = new JSONObject(response);
			// idstr replaces the uid from the redirect, and the head file name is keyed on it.
			profile.uid = user.getString("idstr");
			profile.name = user.getString("screen_name");
			// An absent image address leaves headUrl null rather than an empty string.
			profile.headUrl = user.optString("profile_image_url", null);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		return response;
	}

	/**
	 * The SMS sign-in answer for this app, as XML: its "cmcc" element holds the number a sign-in
	 * text message goes to. null when it cannot be fetched.
	 */
	public String getXmlResponse() {
		// Only the app key is sent, with no token, so this works before sign-in.
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("client_id", appKey));
		try {
			return request("https://api.weibo.com/oauth2/sms_number.xml", "GET", params, null);
		} catch (WeiboException e) {
			// Failures come back as null rather than as an exception.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String postStatus(String message) throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("access_token", token.accessToken));
		params.add(new NameValuePair2("status", message));
		return checked(request("https://api.weibo.com/2/statuses/update.json", "POST", params, null),
				"error");
	}

	@Override
	public String postPhoto(String message, byte[] image, String filename) throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("access_token", token.accessToken));
		params.add(new NameValuePair2("status", message));
		// The picture goes with "pic" as its part name.
		return checked(upload("https://api.weibo.com/2/statuses/upload.json", params, null, image,
				"pic", filename), "error");
	}

	@Override
	public void logout() {
		// Replaces the token and profile, dropping the uid too, so the next sign-in starts from
		// empty objects.
		token = new SinaToken();
		profile = new SinaUserInfo();
		socialId = null;
	}
}
