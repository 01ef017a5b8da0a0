/*
 * Static HTTP helpers send GET or POST requests with Apache HttpClient and read a 200 response
 * body as a JSONObject, a JSONArray or an integer. Other helpers check connectivity, probe a URL
 * and download raw bytes. The overloads that take a Context first call isConnnected. When nothing
 * is connected they return null, or 0 for the version, and otherwise delegate to the context-free
 * form. Request failures are printed and become a null result, while the byte-download helpers
 * declare their exceptions and throw them.
 */
package com.callatix.gtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	private final static String TAG = "NetUtil";
	private static Network mNetwork;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static Network getNetworkInterface() {
		if (mNetwork == null) {
			mNetwork = new Network();
		}
		return mNetwork;
	}
	
	public String getJsonObject(int pageID,
			List<HashMap<String, String>> parameters) {
		return null;

	}

	public Bitmap getImage(int typeID, int objectID) {
		return null;
	}
	
	private String getUrl() {
		return null;
		
	}
	/**
	 * Returns true as soon as any network that ConnectivityManager reports is CONNECTED. A missing
	 * service or a null list gives false.
	 */
	public static boolean isConnnected(Context context) {
		ConnectivityManager cm =
			    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {  
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.e(TAG, "the net is ok");
						return true;
					}
				}
			}
		}
		return false;
	}
	public static JSONObject getResponseForGet(String strUrl, Context context) {
		if (!isConnnected(context)) {
			return null;
		}
		return getResponseForGet(strUrl);
	}
	public static JSONObject getResponseForGet(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		return getRespose(httpRequest);

	}

	public static JSONObject getResponseForPost(String uri,
			List<NameValuePair> nameValuePairs, Context context) {
		if (!isConnnected(context)) {
			return null;
		}
		return getResponseForPost(uri, nameValuePairs);
	}
	public static JSONObject getResponseForPost(String uri,
			List<NameValuePair> nameValuePairs) {
		JSONObject res = null;
		// A null or empty uri returns null before any request is built.
		if ((null == uri) || "".equals(uri)) {
			return res;
		}
		HttpPost request = new HttpPost(uri);
		try {
			// Form-encodes the pairs as the POST body. An encoding failure leaves res null.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			res = getRespose(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Uses a new DefaultHttpClient for each call. Only a 200 body is read, and it must parse as a
	 * JSON object. Any other status, or any I/O, protocol or JSON error, returns null.
	 */
	public static JSONObject getRespose(HttpUriRequest request) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				String results = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG, "results=" + results);
				return new JSONObject(results);
			}
		} catch (ClientProtocolException e) {
			Log.e("----->", "10");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("----->", "11");
			System.out.println("未知主机");
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("----->", "12");
			e.printStackTrace();
		}
		return null;
	}

	public static int getVersion(String strUrl, Context context) {
		if (!isConnnected(context)) {
			return 0;
		}
		return getVersion(strUrl);
	}
	public static JSONArray getResponseArrayForGet(String strUrl, Context context) {
		if (!isConnnected(context)) {
			return null;
		}
		return getResponseArrayForGet(strUrl);
	}
	public static JSONArray getResponseArrayForGet(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		return getResposeArray(httpRequest);

	}

	/**
	 * Reads the body as the version number. mVersion stays "0" on a non-200 status or a failed
	 * request, so the result is 0 in those cases.
	 */
	private static int getVersion(String Url) {
		String mVersion = "0";
		HttpGet httpRequest = new HttpGet(Url); // 封装Get请求
		try {
			HttpClient client = new DefaultHttpClient(); // 用httpclient发
			HttpResponse httpResponse = client.execute(httpRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				mVersion = EntityUtils.toString(httpResponse.getEntity());

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parsing happens outside the try, so a body that is not an integer throws
		// NumberFormatException to the caller.
		return Integer.parseInt(mVersion);
	}

	/**
	 * Follows the same flow as getRespose, but the body must parse as a JSON array.
	 */
	public static JSONArray getResposeArray(HttpUriRequest request) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				String results = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG, "results=" + results);
				return new JSONArray(results);
			}
		} catch (ClientProtocolException e) {
			Log.e("----->", "10");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("----->", "11");
			System.out.println("未知主机");
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("----->", "12");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Probes the URL by asking for a response code with a 5 second connect timeout. Any non-zero
	 * code, an error status such as 404 included, counts as reachable. Any exception, such as a
	 * bad URL or a timeout, gives false.
	 */
	public static  boolean isAccessInternet(String uri) {
		int state = 0;
		boolean flag = false;
		try {
			URL url = new URL(uri);
		
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			state = conn.getResponseCode();
			if (state != 0) {
				flag = true;
			} else {
				conn.connect();
				flag = false;
			}

		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	public static byte[] ReadInputSream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// 创建一个字节缓冲区
		byte[] buffer = new byte[1024];
		// 每次读取的字节长度，如果为-1，代表全部读取完毕
		int len   = 0;
		// 使用输入流把数据读取到buffer里
		while ((len = inStream.read(buffer)) != -1) {
		// 把buffer里的数据写入输出流，中间参数代表从哪个位置开始写，len代表写入的长度
			outStream.write(buffer, 0, len);
		}
		// 关闭输入流
		inStream.close();
		// 返回outStream里的数据
		return outStream.toByteArray();
	}

	/**
	 * Downloads the whole body at path as bytes through ReadInputSream. Only the connect step has
	 * a 5 second timeout, and failures such as an error status surface as exceptions.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		InputStream inStream = conn.getInputStream();// 通过输入流获取图片数据
		return ReadInputSream(inStream); // 得到图片的二进制数据，以二进制封装得到数据，具有通用性

	}
}
