/*
 * Implements the Weibo client contract against Facebook's OAuth dialog and Graph API. getAuthUrl
 * builds the login URL from appKey, and handleCallback takes the token from the redirect URL.
 * prepare then loads the profile, and isValid needs both the token and a profile uid. The posting
 * methods send that token. Other methods cast the token and profile objects created in the
 * constructor to the Facebook types, so they must stay those types. Graph responses that are null,
 * not JSON, or that carry an error key are thrown as WeiboException.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;
import galmevel.weibo.utils.WeiboUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookWeibo extends Weibo {
	/**
	 * Joined with commas into the scope parameter of the login URL.
	 */
	private static final String[] SCOPES = {"publish_stream","user_photos","publish_checkins","photo_upload"};
	/**
	 * Must be set, by setAppInfo or directly, before getAuthUrl, which rejects a null or empty key
	 * or secret.
	 */
	public String appKey = "";
	public String appSecret = "";
	
	public FacebookWeibo() {
		super();
		token = new FacebookAccessToken();
		profile = new FacebookUser();
	}

	@Override
	public String getAuthUrl() throws WeiboException {
		if (appKey == null || appKey.length() == 0
				|| appSecret == null || appSecret.length() == 0) {
			throw new WeiboException("Illegal appkey or appsecrect");
		}

		Bundle parameters = new Bundle();
	    if (SCOPES.length > 0) {
	        parameters.putString("scope", TextUtils.join(",", SCOPES));
	    }
	    parameters.putString("display", "touch");
	    // handleCallback accepts only URLs that start with this redirect.
	    parameters.putString("redirect_uri", "fbconnect://success");
	    parameters.putString("type", "user_agent");
	    parameters.putString("client_id", appKey);
	    return "https://m.facebook.com/dialog/oauth?" + WeiboUtils.encodeUrl(parameters);
	}

	@Override
	public String postStatus(String message) throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("message", message));
		params.add(new NameValuePair2("format", "json"));
		params.add(new NameValuePair2("access_token", token.accessToken));
		String response = request("https://graph.facebook.com/feed", "POST", params, null);

		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		return response;
	}

	@Override
	public boolean handleCallback(String url) {
		// Returns false for other URLs and for redirects with an error or error_type value; on
		// success it stores access_token even when that parameter is absent.
		if (url.startsWith("fbconnect://success")) {
			Bundle values = WeiboUtils.parseUrl(url);
			String error = values.getString("error");
			if (error == null) {
				error = values.getString("error_type");
			}
			if (error == null) {
				token.accessToken = values.getString("access_token");
				String expires = values.getString("expires_in");
				if (expires != null) {
					long expireTime = 0;
					if (!expires.equals("0")) {
						// expires_in is in seconds, so "3600" gives now plus 3,600,000 ms, while
						// "0" stores an expiry of 0; a missing value keeps the previous expiry.
						expireTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
					}
					((FacebookAccessToken) token).expires = expireTime;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null, unparsable text and any JSON object with an error key all count as errors; only
	 * parsable JSON without that key passes.
	 */
	private static boolean isErrorResponse(String result) {
		try {
			if (result != null){
				if(new JSONObject(result).has("error")) {
					return true;
				} else {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public String prepare() throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("fields", "name,picture"));
		params.add(new NameValuePair2("format", "json"));
		params.add(new NameValuePair2("access_token", token.accessToken));
		String response = request("https://graph.facebook.com/me", "GET", params, null);

		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		// A missing profile is created from the response; otherwise the response is parsed into
		// the existing object, so references to it stay current.
		if (profile == null) {
			profile = new FacebookUser(response);
		} else {
			((FacebookUser) profile).parse(response);
		}
		return response;
	}

	@Override
	public boolean isValid() {
		if (token.accessToken == null || profile.uid == null) {
			return false;
		}
		return true;
	}

	@Override
	public void setAccount(LoginProfile userInfo, AccessToken accessToken, String socialId) {
		// Profile fields are copied before the token type is checked, so a wrong token type still
		// leaves the new profile in place.
		if (!(userInfo instanceof FacebookUser)) {
			throw new IllegalArgumentException("user must be instance of FacebookUser");
		}
		FacebookUser user = (FacebookUser)userInfo;
		profile.uid = user.uid;
		profile.name = user.name;
		profile.headUrl = user.headUrl;
		
		if (!(accessToken instanceof FacebookAccessToken)) {
			throw new IllegalArgumentException("token must be instance of FacebookAccessToken");
		}
		token.accessToken = accessToken.accessToken;
		((FacebookAccessToken) token).expires = ((FacebookAccessToken)accessToken).expires;
		// A null socialId keeps the current one.
		if (socialId != null) {
			this.socialId = socialId;
		}
	}

	@Override
	public String postStatusWithLink(String message, String url) throws WeiboException {
		
		// The link is appended straight after the message, with no separator.
		return postStatus(message + url);
	}

	@Override
	public String postPhoto(String message, byte[] image, String filename) throws WeiboException {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("message", message));
		params.add(new NameValuePair2("format", "json"));
		params.add(new NameValuePair2("photo", image));
		params.add(new NameValuePair2("access_token", token.accessToken));
		String response = upload("https://graph.facebook.com/me/photos", params, null, image, "pic", filename);
		
		if (isErrorResponse(response)) {
			throw new WeiboException(response);
		}
		return response;
	}

	@Override
	public void logout() {
		// Clears fields in place rather than replacing the objects, so later calls still find a
		// FacebookAccessToken and a FacebookUser.
		FacebookAccessToken token = (FacebookAccessToken)this.token;
		token.accessToken = null;
		token.expires = 0;
		socialId = null;
		
		FacebookUser user = (FacebookUser)profile;
		user.uid = null;
		user.name = null;
		user.description = null;
		user.headUrl = null;
	}

	@Override
	public void setAppInfo(String appKey, String appSecret, String callbackUrl) {
		// callbackUrl is not stored; the redirect URI is fixed in getAuthUrl.
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

}
