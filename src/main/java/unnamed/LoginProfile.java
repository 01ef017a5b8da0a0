/*
 * Base for the per-service account records. Each subclass supplies only the file name under which
 * its head picture is cached.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The signed-in account as the SDK shows it. head is the picture at headUrl, kept in the files
 * dir under getHeadFileName().
 */
public abstract class LoginProfile {
	/**
	 * Subclasses key the head file name on uid, so uid must be set before getHeadFileName gives a
	 * name.
	 */
	public String uid;
	public String name;
	public String headUrl;
	public Drawable head;

	/**
	 * null while no account is set.
	 */
	public abstract String getHeadFileName();
}
