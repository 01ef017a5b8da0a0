/*
 * Settings and endpoint holder for ad requests. getServiceUrl joins serviceUrl with a service name
 * as the "a" query parameter, so serviceUrl must not already carry a query. keywords go out with
 * every request, and Settings carries the timeout, orientation, screen size and debug flag.
 */
package unnamed;

/**
 * What a PlaceHolderController asks its ad server with: the services, which are actions of one API
 * (serviceUrl?a=<name>), the keywords sent with every request, and the settings.
 */
public final class AdConfig {
	public String serviceUrl;
	public String[] keywords;
	/**
	 * Final and created with the config, so getSettings never returns null.
	 */
	public final Settings settings = new Settings();

	public final Settings getSettings() {
		return settings;
	}

	public final String[] getKeywords() {
		return keywords;
	}

	/**
	 * "AdRequest" gives serviceUrl + "?a=AdRequest".
	 */
	public final String getServiceUrl(String name) {
		return serviceUrl + "?a=" + name;
	}

	/**
	 * timeout is in milliseconds; screenResolution is "<width>x<height>" of the screen held upright,
	 * and orientation "landscape" or "portrait".
	 */
	public static final class Settings {
		public int timeout;
		public String orientation;
		public String screenResolution;
		public boolean debugEnabled;

		public final int getTimeout() {
			return timeout;
		}

		public final String getOrientation() {
			return orientation;
		}

		public final String getScreenResolution() {
			return screenResolution;
		}

		public final boolean isDebugEnabled() {
			return debugEnabled;
		}
	}
}
