/*
 * Fits Renren into the shared Weibo session flow using the authorization-code grant. getAuthUrl
 * asks for a code with status and photo rights, handleCallback keeps the code, and prepare trades
 * it and the app secret for the token, refresh token, expiry and user. The code is held between
 * those calls, so prepare must follow a successful handleCallback. Each reply passes through
 * checked with the "error" key before it is used.
 */
package unnamed;

import android.os.Bundle;

import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;
import galmevel.weibo.utils.WeiboUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renren session: OAuth 2.0 sign-in whose callback carries a code; prepare trades the code for the
 * token, which comes with the user.
 */
public final class RenrenSession extends Weibo {
	/**
	 * Set by handleCallback, read by prepare and cleared by logout. It is null when the last
	 * redirect carried no code.
	 */
	private String code;

	public RenrenSession() {
		super();
		token = new RenrenToken();
		profile = new RenrenUserInfo();
	}

	@Override
	public String getAuthUrl() throws WeiboException {
		// The app secret is required here because prepare sends it when trading the code.
		if (appKey == null || appKey.length() == 0
				|| appSecret == null || appSecret.length() == 0
				|| callbackUrl == null || callbackUrl.length() == 0) {
			throw new WeiboException("Illegal appkey or appsecrect");
		}
		Bundle parameters = new Bundle();
		parameters.putString("client_id", appKey);
		parameters.putString("response_type", "code");
		parameters.putString("redirect_uri", callbackUrl);
		// touch asks for the mobile page. The scope lists the two rights the post methods use.
		parameters.putString("display", "touch");
		parameters.putString("scope", "status_update photo_upload");
		return "https://graph.renren.com/oauth/authorize?" + WeiboUtils.encodeUrl(parameters);
	}

	@Override
	public boolean handleCallback(String url) {
		if (url.startsWith(callbackUrl)) {
			// A redirect without a code overwrites a code kept earlier with null.
			code = WeiboUtils.parseUrl(url).getString("code");
			return code != null;
		}
		return false;
	}

	@Override
	public String prepare() throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("grant_type", "authorization_code"));
		params.add(new NameValuePair2("client_id", appKey));
		params.add(new NameValuePair2("client_secret", appSecret));
		params.add(new NameValuePair2("redirect_uri", callbackUrl));
		// Null if handleCallback never succeeded.
		params.add(new NameValuePair2("code", code));
		String response = checked(request("https://graph.renren.com/oauth/token", "POST", params, null),
				"error");
		try {
			JSONObject obj = new JSONObject(response);
			RenrenToken renrenToken = (RenrenToken) token;
			renrenToken.accessToken = obj.getString("access_token");
			// refresh_token is optional and stays null when absent. The expiry below becomes
			// absolute: expires_in 3600 read at clock time T ms gives T + 3600000.
			renrenToken.refreshToken = obj.optString("refresh_token", null);
			// expires_in is in seconds from now
			renrenToken.expiresIn = System.currentTimeMillis() + obj.getLong("expires_in") * 1000L;
			// The user comes in the same reply, so no profile call follows. id and name are
			// required, and a missing one throws after the token fields have already been set.
			JSONObject user = obj.getJSONObject("user");
			profile.uid = user.getString("id");
			profile.name = user.getString("name");
			JSONArray avatars = user.optJSONArray("avatar");
			// Only the first avatar entry is used. An empty or missing list leaves headUrl
			// unchanged.
			if (avatars != null && avatars.length() > 0) {
				profile.headUrl = avatars.getJSONObject(0).getString("url");
			}
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		return response;
	}

	@Override
	public String postStatus(String message) throws WeiboException {
		ArrayList params = new ArrayList();
		// Only the token is sent; API calls here do not need the app key.
		params.add(new NameValuePair2("access_token", token.accessToken));
		params.add(new NameValuePair2("content", message));
		return checked(request("https://api.renren.com/v2/status/put", "POST", params, null),
				"error");
	}

	@Override
	public String postPhoto(String message, byte[] image, String filename) throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("access_token", token.accessToken));
		params.add(new NameValuePair2("description", message));
		// The picture goes with "file" as its part name, and the text is sent as description.
		return checked(upload("https://api.renren.com/v2/photo/upload", params, null, image,
				"file", filename), "error");
	}

	@Override
	public void logout() {
		// code is cleared too, so a prepare after logout sends no earlier code.
		token = new RenrenToken();
		profile = new RenrenUserInfo();
		socialId = null;
		code = null;
	}
}
