/*
 * Fits QQ Weibo into the shared Weibo session flow. getAuthUrl builds an implicit-grant address,
 * handleCallback takes the token and openid from the redirect, prepare fills the profile, and the
 * post methods share one base set of parameters. Every reply is judged by its ret field, so a null
 * or unparsable reply also becomes a WeiboException carrying the raw reply.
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
 * QQ Weibo session: OAuth 2.0 sign-in whose callback carries the token and the openid; every API
 * call sends both with the app key.
 */
public final class QqSession extends Weibo {

	/**
	 * Installs the QQ token and profile types that the QqToken casts below depend on. logout
	 * installs them again.
	 */
	public QqSession() {
		super();
		token = new QqToken();
		profile = new QqUserInfo();
	}

	@Override
	public String getAuthUrl() throws WeiboException {
		// Refuses to build an address without a key or a redirect. The app secret is not checked,
		// as this flow does not send it.
		if (appKey == null || appKey.length() == 0
				|| callbackUrl == null || callbackUrl.length() == 0) {
			throw new WeiboException("Illegal appkey or callback url");
		}
		Bundle parameters = new Bundle();
		parameters.putString("client_id", appKey);
		// A response_type of token asks for the token itself in the redirect, so no code exchange
		// follows.
		parameters.putString("response_type", "token");
		parameters.putString("redirect_uri", callbackUrl);
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?" + WeiboUtils.encodeUrl(parameters);
	}

	@Override
	public boolean handleCallback(String url) {
		// callbackUrl must be set, since startsWith throws on null. Any address other than the
		// redirect returns false.
		if (url.startsWith(callbackUrl)) {
			Bundle values = WeiboUtils.parseUrl(url);
			// Both values are needed because every API call sends openid with the token. A
			// redirect that carries only one of them leaves the session unchanged.
			if (values.getString("access_token") != null && values.getString("openid") != null) {
				token.accessToken = values.getString("access_token");
				((QqToken) token).openId = values.getString("openid");
				return true;
			}
		}
		return false;
	}

	/**
	 * The API answers {"ret":0,...} on success; anything else is an error.
	 */
	private static boolean isErrorResponse(String result) {
		try {
			if (result != null) {
				// A reply without ret counts as -1, an error, and only ret 0 passes. For example,
				// {"ret":3} gives true, and JSON that fails to parse also ends in true.
				return new JSONObject(result).optInt("ret", -1) != 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds a fresh list on each call, so the post methods can append fields without affecting
	 * each other. The token and openid are read from the current token.
	 */
	private ArrayList apiParams() {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("format", "json"));
		params.add(new NameValuePair2("oauth_consumer_key", appKey));
		params.add(new NameValuePair2("access_token", token.accessToken));
		params.add(new NameValuePair2("openid", ((QqToken) token).openId));
		params.add(new NameValuePair2("oauth_version", "2.a"));
		params.add(new NameValuePair2("scope", "all"));
		return params;
	}

	@Override
	public String prepare() throws WeiboException {
		// Needs handleCallback to have stored the token and openid first, since apiParams sends
		// them.
		String response = request("https://open.t.qq.com/api/user/info", "GET", apiParams(), null);
		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		try {
			JSONObject data = new JSONObject(response).getJSONObject("data");
			// uid takes the account name, not the openid, and the cached head file name is keyed
			// on it.
			profile.uid = data.getString("name");
			profile.name = data.getString("nick");
			// optString gives an empty string when head is missing. In that case headUrl stays
			// null rather than pointing at a bare size part.
			String head = data.optString("head");
			// the head URL takes the picture size as its last path part
			profile.headUrl = head.length() > 0 ? head + "/100" : null;
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		return response;
	}

	@Override
	public String postStatus(String message) throws WeiboException {
		ArrayList params = apiParams();
		params.add(new NameValuePair2("content", message));
		// Posts go through the same ret check, so a refused post throws with the reply as its
		// message.
		String response = request("https://open.t.qq.com/api/t/add", "POST", params, null);
		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		return response;
	}

	@Override
	public String postPhoto(String message, byte[] image, String filename) throws WeiboException {
		ArrayList params = apiParams();
		params.add(new NameValuePair2("content", message));
		// The image goes to upload with "pic" as its part name, and the text fields are sent
		// alongside it.
		String response = upload("https://open.t.qq.com/api/t/add_pic", params, null, image, "pic",
				filename);
		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		return response;
	}

	@Override
	public void logout() {
		// Replaces the objects rather than clearing their fields, so code still holding the old
		// profile keeps its values.
		token = new QqToken();
		profile = new QqUserInfo();
		socialId = null;
	}
}
