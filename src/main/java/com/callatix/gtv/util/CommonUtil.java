/*
 * Static helpers the app calls for the storage root, network checks, the version code, screen size
 * and blocking image fetches. Nothing here holds state; each call reads the current system values
 * again, so getRootFilePath can give a different answer once an SD card is mounted or removed.
 */
package com.callatix.gtv.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtil {

	public static boolean hasSDCard() {
		// Only the MEDIA_MOUNTED state counts; media mounted read-only reports a different state,
		// so this returns false for it.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Root of the app's own files, always ending with "/": the SD card when one is mounted,
	 * otherwise the app's files folder in internal storage.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath()
					+ "/data/com.callatix.gtv/files/";
		}
	}

	/**
	 * 下载允许使用的网络类型：开启手机流量下载时移动网络和wifi都可以，否则只用wifi
	 */
	public static int getDownloadNetworkTypes(boolean mobileAllowed) {
		// The Request flags are bits, so OR-ing them allows either network.
		return mobileAllowed ? DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
				: DownloadManager.Request.NETWORK_WIFI;
	}

	/**
	 * The installed versionCode as text, or "" when the package info cannot be read.
	 */
	public static String getVersionCode(Context context) {
		String versionCode = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// Appending "" turns the int into text, so 12 becomes "12".
			versionCode = packageInfo.versionCode + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * True only when the wifi connection is up.
	 */
	public static boolean checkwifi(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Only the wifi NetworkInfo is checked; a mobile connection alone yields false.
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The width is in pixels, not density-independent units.
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Fetches the image on the calling thread; null when the request or the decoding fails.
	 */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// Connecting gives up after 5 seconds.
			conn.setConnectTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which the caller sees the same
			// way as a failed request.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
