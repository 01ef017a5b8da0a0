/*
 * Stand-in for Baidu Mobstat's StatService, an analytics service: the app's calls run and go to
 * the debug log; nothing is recorded or sent anywhere.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}

	public static void setSessionTimeOut(int seconds) {
		Log.d(TAG, "setSessionTimeOut " + seconds);
	}
}
