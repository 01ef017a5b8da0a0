/*
 * Builds a PNG file name from the uid, e.g. uid 7 gives twitter_head_7.png, and null when uid is
 * null.
 */
package unnamed;

public final class TwitterUserInfo extends LoginProfile {

	public final String getHeadFileName() {
		return uid != null ? "twitter_head_" + uid + ".png" : null;
	}
}
