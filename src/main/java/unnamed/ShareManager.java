/*
 * Lazily creates one shared instance that holds the share label. Platform support is a fixed range
 * rather than a setting.
 */
package unnamed;

/**
 * Share state of the SDK: the label shares carry and the sign-in platforms offered. Platform
 * numbers are the SessionManager types: 1 sina, 2 qq, 3 renren, 4 facebook, 5 twitter.
 */
public final class ShareManager {
	private static ShareManager instance = null;

	/**
	 * Set by GalmevelEnvironment.loadAppInfo from text 79 with the app name inserted.
	 */
	public String appLabel;

	private ShareManager() {
	}

	/**
	 * Synchronized so that two first callers cannot create two instances.
	 */
	public static synchronized ShareManager getInstance() {
		if (instance == null)
			instance = new ShareManager();
		return instance;
	}

	/**
	 * Drops the label; loadAppInfo sets it again on the next setUp.
	 */
	public final synchronized void reset() {
		appLabel = null;
	}

	/**
	 * Every platform the SDK has a session for is offered.
	 */
	public final boolean isPlatformEnabled(int type) {
		// Example: 3 gives true, while 0 or 6 gives false.
		return type >= 1 && type <= 5;
	}
}
