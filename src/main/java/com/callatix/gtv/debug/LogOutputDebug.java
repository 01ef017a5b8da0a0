/*
 * Forwards each level call to android.util.Log only when checkDebugStatus allows it; that check
 * returns true, so every call logs.
 */
package com.callatix.gtv.debug;

import android.util.Log;

public class LogOutputDebug {

	public static void v(String tag, String msg) {
		if (checkDebugStatus()) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (checkDebugStatus()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (checkDebugStatus()) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (checkDebugStatus()) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (checkDebugStatus()) {
			Log.e(tag, msg);
		}
	}

	// 检测debug开关的状态
	private static boolean checkDebugStatus() {
		// Constant switch: returning false here would silence every method in this class.
		return true;
	}
}
