/*
 * Gives non-UI code a main-thread Handler and the SDK context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import galmevel.MediaPlay.GalmevelEnvironment;

/**
 * The main thread and the SDK's context, for code that runs off the screens.
 */
final class AppUtil {
	static Handler getHandler() {
		// A new Handler on every call, each posting to the main looper.
		return new Handler(Looper.getMainLooper());
	}

	static Context getContext() {
		// Returns whatever GalmevelEnvironment currently holds.
		return GalmevelEnvironment.getContext();
	}
}
