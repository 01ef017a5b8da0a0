/*
 * Stand-in for Vitamio's utils.Log: writes to android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
