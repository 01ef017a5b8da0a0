package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device helpers: a network check, a start hook for the player, and dip-to-pixel conversion.
 */
public final class DisplayUtil {

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * listener.onLoad() starts the player.
	 */
	public static void requestPermission(Activity activity, NativeLibChecker.LoadListener listener) {
		// Calls onLoad at once on the caller's thread, without asking for any permission.
		listener.onLoad();
	}

	/**
	 * 5 dip on a 1.5 density screen gives 8 pixels (rounded).
	 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel.
		return (int) (dip * density + 0.5F);
	}

	public static int toPixels(Context context, int dip) {
		// Same result as dipToPx for a whole number of dips.
		return dipToPx(context, dip);
	}
}
