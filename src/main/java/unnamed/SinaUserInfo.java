/*
 * Builds a PNG file name from the uid, e.g. uid 42 gives sinaweibo_head_42.png, and null when uid
 * is null.
 */
package unnamed;

public final class SinaUserInfo extends LoginProfile {

	public final String getHeadFileName() {
		return uid != null ? "sinaweibo_head_" + uid + ".png" : null;
	}
}
