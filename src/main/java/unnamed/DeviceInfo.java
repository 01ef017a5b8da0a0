/*
 * Static helpers that read device and app facts from Android system services, the package manager
 * and private SharedPreferences. Some values are computed once and then cached in preferences. The
 * IMEI is stored in "imei". The generated device UUID and the first-run time "Ftime" are stored
 * together in "device". The current and previous app versions are stored in "GalmevelAnalytics".
 * Apart from getFirstTime and getDeviceUuid, which share "Ftime", the methods are independent of
 * each other. Values that cannot be read are mostly replaced by the string "none".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * 纯粹获得设备相关的信息, 屏幕分辨率, 网络类型, 设备独立ID , 可联网状态, 手机国家
 */
public final class DeviceInfo {

	private static DeviceInfo instance = null;

	/**
	 * The device record GalmevelEnvironment.getDeviceInfo fills once per environment. resolution is
	 * height first ("800x480"); resLevel is "3" from 153600 pixels up, else "2".
	 */
	public String resolution;
	public String resLevel;
	public int widthPixels;
	public int heightPixels;
	public String manufacturer;
	public String osVersion;
	public String model;
	public String uuid;

	protected static String getCountry() {

		String country = Locale.getDefault().getCountry();
		// Only null is replaced, so an empty country code is returned unchanged.
		if (country == null) {

			country = "none";
		}

		return country;
	}

	protected static String getNetworkExtraInfo(final Context context) {

		String netInfo = "none";

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both this method and getNetworkType return "none".
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {

			netInfo = info.getExtraInfo();
			if (netInfo == null) {
				netInfo = "none";
			}
		}
		return netInfo;
	}

	public static String getImei(final Context context) {

		// 1.从 preferences 里面获取, 如果没有获取到则执行 下面第2步
		// 2.直接从系统接口获取 deviceId ，如果DeviceId不为空,则保存到 preferences 中
		String imei = context.getSharedPreferences("imei", Context.MODE_PRIVATE)
				.getString("imei", null);

		// The telephony service is asked only when nothing is cached. A null device ID comes back
		// as "none" without being stored, so the next call asks again.
		if (imei == null) {

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

			if (imei != null) {

				SharedPreferences.Editor editor = context.getSharedPreferences("imei",
						Context.MODE_PRIVATE).edit();
				editor.putString("imei", imei);
				editor.commit();

			} else {

				imei = "none";
			}
		}

		return imei;
	}

	protected static String getScreenResolution(final Context context) {

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		StringBuilder builder = new StringBuilder();

		int height = display.getHeight();
		int width = display.getWidth();
		// Width is written first, so a display 480 wide and 800 tall gives "480x800".
		builder.append(width).append("x").append(height);

		return builder.toString();
	}

	protected static String getNetworkType(final Context context) {

		String netType = "none";

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {

			// This is the type name Android reports for the active network, such as "WIFI" or
			// "MOBILE".
			netType = info.getTypeName();

		}

		return netType;
	}

	/**
	 * Generated once and then read back from the "device" preferences. The first-run time "Ftime"
	 * is written in the same commit, kept from getFirstTime when that has stored one already.
	 */
	public static String getDeviceUuid(final Context context) {

		// 1.从 preferences 里面获取, 如果没有获取到则执行 下面第2步
		// 2.计算, 并保存到 preferences
		String deviceId = context.getSharedPreferences("device", Context.MODE_PRIVATE)
				.getString("deviceId", null);
		// The seed is the current millis followed by a random number from 0 to 999.
		// nameUUIDFromBytes hashes it into a version 3 UUID, and because the result is stored,
		// later calls return the same ID.
		if (deviceId == null) {

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(System.currentTimeMillis());
			Random random = new Random();
			int number = random.nextInt(1000);
			stringBuffer.append(new StringBuffer().append(number).toString());

			String seed = stringBuffer.toString();
			// 由当前时间和随机数生成基于名字的 UUID
			try {
				deviceId = UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"))
						.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = context.getSharedPreferences("device",
					Context.MODE_PRIVATE).edit();
			editor.putString("deviceId", deviceId);
			// getFirstTime commits "Ftime" itself if it is unset, so this puts the same value
			// again and both keys land in this commit.
			editor.putString("Ftime", getFirstTime(context));
			editor.commit();
		}

		return deviceId;
	}

	/**
	 * Shares the "Ftime" key with getDeviceUuid. Whichever method runs first records the time, and
	 * later calls return that stored value.
	 */
	public static String getFirstTime(final Context context) {

		String firstTime = context.getSharedPreferences("device", Context.MODE_PRIVATE)
				.getString("Ftime", "");

		// The empty default marks the value as unset, and the current time string from DateUtils
		// is stored in its place.
		if (firstTime.equals("")) {

			SharedPreferences.Editor editor = context.getSharedPreferences("device",
					Context.MODE_PRIVATE).edit();
			firstTime = DateUtils.getCurrentTime();
			editor.putString("Ftime", firstTime);
			editor.commit();
		}

		return firstTime;
	}

	public static String getVersionName(final Context context)
			throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();

		// getPackageName()是当前应用的包名，0表示不需要额外信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionName;
	}

	public static boolean isVersionChanged(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences("GalmevelAnalytics",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		boolean isChanged = false;

		String currentVersion = "none";
		try {
			currentVersion = getVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// An empty stored value means no version was ever recorded.
		String storedVersion = prefs.getString("CurrentVersion", "");

		// (1) 判断 getCurrentVersion() 是否相等;
		if (!storedVersion.equals(currentVersion)) {

			// 1).更新并且保存 Version 信息
			editor.putString("CurrentVersion", currentVersion);
			editor.commit();

			// 2).更新历史 Version 信息
			if (storedVersion.equals("") == false) {
				// Only a real change returns true: stored "1.0" with current "1.1" saves
				// CurrentVersion "1.1" and PreviousVersion "1.0". A first run saves the version
				// and returns false. If the package lookup fails, the version is compared as
				// "none".
				isChanged = true; // 版本更新时,如果是空的,则不保存

				editor.putString("PreviousVersion", storedVersion);
				editor.commit();
			}
		}

		return isChanged;
	}

	/**
	 * 获取应用中设置的 marketId 值.
	 * 
	 * <meta-data android:name="marketId" android:value="linux" />
	 * 
	 * @return 如果无法获得应用信息或者没有 meta-data, 则返回"none"
	 */
	public static String getMarketId(final Context context) {

		ApplicationInfo app = null;
		String marketId = "none";
		try {
			app = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (app.metaData != null) {

				// Bundle.getString gives null when the key is absent or its value is not a string,
				// and that null replaces "none".
				marketId = app.metaData.getString("marketId");

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return marketId;
	}

	public static String getChannel() {
		return UserUtils.getAppToken();
	}
}
