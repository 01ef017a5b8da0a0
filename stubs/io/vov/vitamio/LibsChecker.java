/*
 * Stand-in for Vitamio's LibsChecker: playback goes to Android's own player, which needs no
 * libraries made ready first, so the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/**
	 * Always true here; Vitamio's check returns false and starts its own library setup while the
	 * libraries are not ready.
	 */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
