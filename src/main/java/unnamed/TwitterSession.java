/*
 * Signs Twitter API calls with OAuth 1.0a HMAC-SHA1 and runs the three-legged login through the
 * inherited request, upload and checked helpers. The order is fixed. getAuthUrl obtains a request
 * token and secret and keeps them in fields. handleCallback then stores the verifier from the
 * redirect. prepare exchanges all three for the access token and secret held in the TwitterToken,
 * then reads the profile picture. postStatus and postPhoto sign with that stored token, so they
 * need a successful prepare first, and every call builds its Authorization header through
 * authorization; logout clears the token, the profile and the three login fields.
 */
package unnamed;

import android.os.Bundle;

import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;
import galmevel.weibo.utils.WeiboUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter session, OAuth 1.0a: getAuthUrl fetches a request token (so it runs off the UI thread),
 * the callback carries the verifier, and prepare trades it for the access token and reads the
 * user. Every request is signed with HMAC-SHA1.
 */
public final class TwitterSession extends Weibo {
	/**
	 * The first three endpoints carry the login; the last three are called with the access token.
	 */
	private static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	private static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String VERIFY_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
	private static final String UPDATE_URL = "https://api.twitter.com/1.1/statuses/update.json";
	private static final String UPDATE_MEDIA_URL = "https://api.twitter.com/1.1/statuses/update_with_media.json";

	/**
	 * Set by getAuthUrl and used by prepare to sign the access-token exchange; null before that
	 * and after logout.
	 */
	private String requestToken;
	private String requestTokenSecret;
	/**
	 * Set by handleCallback; prepare sends it as oauth_verifier, so a callback carrying one must
	 * come before prepare.
	 */
	private String verifier;
	private SecureRandom random = new SecureRandom();

	public TwitterSession() {
		super();
		// The token must stay a TwitterToken, because prepare and both post methods cast it to
		// reach tokenSecret.
		token = new TwitterToken();
		profile = new TwitterUserInfo();
	}

	/**
	 * RFC 3986 percent-encoding, as OAuth signs with it.
	 */
	private static String percentEncode(String s) {
		// Post-processes WeiboUtils.encode: every + becomes %20, every * becomes %2A and every %7E
		// goes back to ~, so a+b%7E would come out as a%20b~.
		return WeiboUtils.encode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * The Authorization header for one request. params are the form or query parameters (none for
	 * a multipart body); oauthParams are extra oauth_ parameters such as the callback or verifier;
	 * tokenKey is null before there is a token.
	 */
	private String authorization(String method, String url, ArrayList params,
			ArrayList oauthParams, String tokenKey, String tokenSecret) throws WeiboException {
		// The protocol pairs, in this order: consumer key, fresh nonce, method, timestamp, the
		// token when there is one, version, then the caller's extras. The same unsorted list later
		// becomes the header.
		ArrayList<NameValuePair2> oauth = new ArrayList<NameValuePair2>();
		oauth.add(new NameValuePair2("oauth_consumer_key", appKey));
		// Long.toHexString reads the long as unsigned, so the nonce is one to sixteen hex digits
		// with no minus sign.
		oauth.add(new NameValuePair2("oauth_nonce", Long.toHexString(random.nextLong())));
		oauth.add(new NameValuePair2("oauth_signature_method", "HMAC-SHA1"));
		// Whole seconds, e.g. 12345678 ms gives 12345.
		oauth.add(new NameValuePair2("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		if (tokenKey != null)
			oauth.add(new NameValuePair2("oauth_token", tokenKey));
		oauth.add(new NameValuePair2("oauth_version", "1.0"));
		if (oauthParams != null)
			oauth.addAll(oauthParams);

		// sorted by encoded name, then by encoded value
		ArrayList<String[]> encoded = new ArrayList<String[]>();
		for (int i = 0; i < oauth.size(); i++) {
			NameValuePair2 pair = oauth.get(i);
			encoded.add(new String[] { percentEncode(pair.name), percentEncode(pair.value) });
		}
		// params is read without a null check, so callers pass an empty list instead of null;
		// pairs whose value is null are left out of the base string.
		for (int i = 0; i < params.size(); i++) {
			NameValuePair2 pair = (NameValuePair2) params.get(i);
			if (pair.value != null)
				encoded.add(new String[] { percentEncode(pair.name), percentEncode(pair.value) });
		}
		// After encoding every string is ASCII, so compareTo gives plain character order; e.g.
		// oauth_nonce sorts before oauth_signature_method, and two pairs with the same name are
		// ordered by value.
		Collections.sort(encoded, new Comparator<String[]>() {
			public int compare(String[] first, String[] second) {
				int c = first[0].compareTo(second[0]);
				return c != 0 ? c : first[1].compareTo(second[1]);
			}
		});
		// Joins the sorted pairs as name=value with &, e.g. a=1&b=2.
		StringBuilder paramString = new StringBuilder();
		for (int i = 0; i < encoded.size(); i++) {
			String[] pair = encoded.get(i);
			if (i > 0)
				paramString.append("&");
			paramString.append(pair[0]).append("=").append(pair[1]);
		}
		// The base string joins three parts with &: the method, the encoded URL and the joined
		// parameter string, which is encoded once more as a whole.
		String base = method + "&" + percentEncode(url) + "&" + percentEncode(paramString.toString());
		// Before any token exists, tokenSecret is null and the key is the encoded consumer secret
		// followed by a bare &.
		String key = percentEncode(appSecret) + "&" + (tokenSecret != null ? percentEncode(tokenSecret) : "");
		String signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The 20-byte HMAC-SHA1 digest becomes a 28-character string through this package's
			// Base64 class.
			signature = new String(Base64.encode(mac.doFinal(base.getBytes("UTF-8"))));
		} catch (GeneralSecurityException e) {
			throw new WeiboException(e);
		} catch (UnsupportedEncodingException e) {
			throw new WeiboException(e);
		}
		// The signature is added only after signing, so it never takes part in its own base
		// string.
		oauth.add(new NameValuePair2("oauth_signature", signature));

		// Only the oauth pairs go into the header, in insertion order, each name and value encoded
		// and the value quoted, e.g. OAuth oauth_consumer_key="k", oauth_nonce="…"; request
		// parameters are not repeated here.
		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauth.size(); i++) {
			NameValuePair2 pair = oauth.get(i);
			if (i > 0)
				header.append(", ");
			header.append(percentEncode(pair.name)).append("=\"").append(percentEncode(pair.value)).append("\"");
		}
		return header.toString();
	}

	@Override
	public String getAuthUrl() throws WeiboException {
		// All three settings must be non-empty. The key and secret sign the call, and the callback
		// URL is sent as oauth_callback and later matched by handleCallback.
		if (appKey == null || appKey.length() == 0
				|| appSecret == null || appSecret.length() == 0
				|| callbackUrl == null || callbackUrl.length() == 0) {
			throw new WeiboException("Illegal appkey or appsecrect");
		}
		ArrayList params = new ArrayList();
		ArrayList oauthParams = new ArrayList();
		oauthParams.add(new NameValuePair2("oauth_callback", callbackUrl));
		String response = request(REQUEST_TOKEN_URL, "POST", params,
				authorization("POST", REQUEST_TOKEN_URL, params, oauthParams, null, null));
		// The reply is form-encoded, and both token fields must be present. Otherwise the raw
		// reply becomes the exception message and the fields keep whatever decodeUrl returned.
		Bundle values = WeiboUtils.decodeUrl(response);
		requestToken = values.getString("oauth_token");
		requestTokenSecret = values.getString("oauth_token_secret");
		if (requestToken == null || requestTokenSecret == null) {
			throw new WeiboException(String.valueOf(response));
		}
		// Only the request token goes into the authorize URL; the secret stays in its field for
		// prepare.
		return AUTHORIZE_URL + "?oauth_token=" + WeiboUtils.encode(requestToken);
	}

	@Override
	public boolean handleCallback(String url) {
		// url must not be null. Any URL starting with callbackUrl counts as the callback, but only
		// one carrying oauth_verifier returns true.
		if (url.startsWith(callbackUrl)) {
			verifier = WeiboUtils.parseUrl(url).getString("oauth_verifier");
			return verifier != null;
		}
		return false;
	}

	@Override
	public String prepare() throws WeiboException {
		// The request token pair signs this exchange and the stored verifier goes in as
		// oauth_verifier, so getAuthUrl and handleCallback must both have run.
		ArrayList params = new ArrayList();
		ArrayList oauthParams = new ArrayList();
		oauthParams.add(new NameValuePair2("oauth_verifier", verifier));
		String response = request(ACCESS_TOKEN_URL, "POST", params,
				authorization("POST", ACCESS_TOKEN_URL, params, oauthParams, requestToken, requestTokenSecret));
		Bundle values = WeiboUtils.decodeUrl(response);
		// Both fields are checked before anything is stored, so a failed exchange leaves the old
		// token untouched.
		if (values.getString("oauth_token") == null || values.getString("oauth_token_secret") == null) {
			throw new WeiboException(String.valueOf(response));
		}
		TwitterToken twitterToken = (TwitterToken) token;
		twitterToken.accessToken = values.getString("oauth_token");
		twitterToken.tokenSecret = values.getString("oauth_token_secret");
		// The access-token reply also carries the user id and screen name, which are saved without
		// a further call.
		profile.uid = values.getString("user_id");
		profile.name = values.getString("screen_name");

		// Signed with the new access token and passed through checked with the key errors. Of the
		// body only profile_image_url is read, and it is null when absent; the body is what
		// prepare returns.
		response = checked(request(VERIFY_URL, "GET", params,
				authorization("GET", VERIFY_URL, params, null, twitterToken.accessToken, twitterToken.tokenSecret)),
				"errors");
		try {
			profile.headUrl = new JSONObject(response).optString("profile_image_url", null);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		return response;
	}

	@Override
	public String postStatus(String message) throws WeiboException {
		// The status goes in the body and in the signed parameters alike.
		TwitterToken twitterToken = (TwitterToken) token;
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("status", message));
		return checked(request(UPDATE_URL, "POST", params,
				authorization("POST", UPDATE_URL, params, null, twitterToken.accessToken, twitterToken.tokenSecret)),
				"errors");
	}

	@Override
	public String postPhoto(String message, byte[] image, String filename) throws WeiboException {
		// The status goes to upload as a form field, while authorization gets an empty list. The
		// image goes up under the field name media[] with the caller's filename.
		TwitterToken twitterToken = (TwitterToken) token;
		ArrayList params = new ArrayList();
		params.add(new NameValuePair2("status", message));
		// a multipart body is not part of the signature
		return checked(upload(UPDATE_MEDIA_URL, params,
				authorization("POST", UPDATE_MEDIA_URL, new ArrayList(), null, twitterToken.accessToken, twitterToken.tokenSecret),
				image, "media[]", filename), "errors");
	}

	@Override
	public void logout() {
		// Fresh empty objects rather than null keep the later casts to TwitterToken valid. The
		// cleared request token, secret and verifier make the next login start again at
		// getAuthUrl.
		token = new TwitterToken();
		profile = new TwitterUserInfo();
		socialId = null;
		requestToken = null;
		requestTokenSecret = null;
		verifier = null;
	}
}
