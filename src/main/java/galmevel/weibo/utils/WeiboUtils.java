/*
 * Helpers shared by the sign-in sessions. encode, encodeUrl, decodeUrl and parseUrl turn
 * parameters to and from URL query and fragment text, for example to read the values from a
 * callback URL. openUrl and upload build an HTTP request from NameValuePair2 lists: text values go
 * into the query, a form body or multipart parts, and byte[] values only into multipart parts.
 * Both end in execute, which runs the request on a new client with 10-second timeouts and returns
 * the body text.
 */
package galmevel.weibo.utils;

import android.net.Uri;
import android.os.Bundle;

import galmevel.weibo.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import unnamed.NameValuePair2;

/**
 * URL parameter coding and the HTTP calls of the sign-in sessions.
 */
public final class WeiboUtils {

	private WeiboUtils() {
	}

	/**
	 * UTF-8 is always supported, so the RuntimeException is not expected in practice.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		// The Bundle's key order decides the parameter order.
		for (String key : parameters.keySet()) {
			if (sb.length() > 0)
				sb.append("&");
			sb.append(encode(key)).append("=").append(encode(parameters.getString(key)));
		}
		return sb.toString();
	}

	/**
	 * "a=1&b=2" to a Bundle. A null string gives an empty Bundle.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			// Each piece is split at its first '=' only, so "a=b=c" gives key "a" and value "b=c".
			String[] array = s.split("&");
			for (String parameter : array) {
				int index = parameter.indexOf('=');
				try {
					// index > 0 requires a non-empty name; "flag" without '=' gives key "flag"
					// with an empty value, and "=x" falls to the next branch and gives key "=x"
					// with an empty value. Empty pieces from "a=1&&b=2" are skipped.
					if (index > 0) {
						params.putString(URLDecoder.decode(parameter.substring(0, index), "UTF-8"),
								URLDecoder.decode(parameter.substring(index + 1), "UTF-8"));
					} else if (parameter.length() > 0) {
						params.putString(URLDecoder.decode(parameter, "UTF-8"), "");
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return params;
	}

	/**
	 * The parameters of the query and of the fragment together; a fragment value wins over a
	 * query value of the same name.
	 */
	public static Bundle parseUrl(String url) {
		Uri uri = Uri.parse(url);
		Bundle b = decodeUrl(uri.getEncodedQuery());
		// putAll after the query makes fragment values win: "cb?code=1#code=2" gives code "2".
		b.putAll(decodeUrl(uri.getEncodedFragment()));
		return b;
	}

	/**
	 * method is "GET" (params go into the query) or "POST" (params go form-encoded into the body).
	 * Entries with a byte[] value are not sent here; upload sends them.
	 */
	public static String openUrl(String url, String method, ArrayList params, String authorization)
			throws WeiboException {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				NameValuePair2 pair = (NameValuePair2) params.get(i);
				// Entries whose value is null, such as byte[] entries, are left out here.
				if (pair.value != null)
					pairs.add(new BasicNameValuePair(pair.name, pair.value));
			}
		}
		HttpUriRequest request;
		// Any method other than "GET" is sent as a POST.
		if (method.equals("GET")) {
			StringBuilder sb = new StringBuilder(url);
			for (int i = 0; i < pairs.size(); i++) {
				BasicNameValuePair pair = pairs.get(i);
				// Starts with "?" and expects url to have no query of its own; names and values
				// are encoded as UTF-8.
				sb.append(i == 0 ? "?" : "&").append(encode(pair.getName())).append("=")
						.append(encode(pair.getValue()));
			}
			request = new HttpGet(sb.toString());
		} else {
			HttpPost post = new HttpPost(url);
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new WeiboException(e);
			}
			request = post;
		}
		// Applies to both branches, so GET and POST carry the same Authorization header.
		if (authorization != null)
			request.setHeader("Authorization", authorization);
		return execute(request);
	}

	/**
	 * multipart/form-data POST: the text entries of params, then their byte[] entries, then image
	 * as the part imageName with the given file name.
	 */
	public static String upload(String url, ArrayList params, String authorization, byte[] image,
			String imageName, String filename) throws WeiboException {
		// The current time makes the boundary vary between calls, so fixed text in the parts is
		// unlikely to contain it.
		String boundary = "----WeiboBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					NameValuePair2 pair = (NameValuePair2) params.get(i);
					if (pair.value != null) {
						// Each text part is the boundary line, a Content-Disposition header, a
						// blank line, then the value.
						body.write(("--" + boundary + "\r\n"
								+ "Content-Disposition: form-data; name=\"" + pair.name + "\"\r\n\r\n"
								+ pair.value + "\r\n").getBytes("UTF-8"));
					}
				}
				for (int i = 0; i < params.size(); i++) {
					NameValuePair2 pair = (NameValuePair2) params.get(i);
					// A byte[] entry uses its name as both the part name and the file name.
					if (pair.data != null)
						writeFilePart(body, boundary, pair.name, pair.name, pair.data);
				}
			}
			writeFilePart(body, boundary, imageName, filename, image);
			// The boundary followed by "--" closes the multipart body.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new WeiboException(e);
		}
		HttpPost post = new HttpPost(url);
		// The whole body is built in memory first, so image size directly affects memory use.
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		if (authorization != null)
			post.setHeader("Authorization", authorization);
		return execute(post);
	}

	private static void writeFilePart(ByteArrayOutputStream body, String boundary, String name,
			String filename, byte[] data) throws IOException {
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n".getBytes("UTF-8"));
	}

	/**
	 * Returns the body as UTF-8 text whatever the status, or null when there is none.
	 */
	private static String execute(HttpUriRequest request) throws WeiboException {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Ten seconds each for connecting and for waiting on data.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The body is read even for error statuses, so callers such as Weibo.checked can
			// inspect it.
			return entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
		} catch (IOException e) {
			throw new WeiboException(e);
		} finally {
			// Runs on success and failure alike, releasing the one-off client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
