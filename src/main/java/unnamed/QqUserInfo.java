/*
 * Names a QQ Weibo account's cached head picture after its uid, or gives null without one.
 */
package unnamed;

public final class QqUserInfo extends LoginProfile {

	public final String getHeadFileName() {
		return uid != null ? "qqweibo_head_" + uid + ".png" : null;
	}
}
