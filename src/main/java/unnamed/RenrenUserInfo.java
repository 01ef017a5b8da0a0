/*
 * Names a Renren account's cached head picture after its uid, or gives null without one.
 */
package unnamed;

public final class RenrenUserInfo extends LoginProfile {

	public final String getHeadFileName() {
		return uid != null ? "renren_head_" + uid + ".png" : null;
	}
}
