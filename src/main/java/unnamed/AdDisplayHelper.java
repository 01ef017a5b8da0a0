/*
 * Holds a container view, a tag, an enabled flag and a do-nothing Runnable for showing ads;
 * construction only succeeds if a class named d can be loaded.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public final class AdDisplayHelper {
	public interface Callback {
	}

	public ViewGroup container;
	public String tag = null;

	public Runnable noOpTask = new Runnable() {
		public void run() {
		}
	};

	public boolean enabled = false;

	private Callback callback;

	private Context context;

	public AdDisplayHelper(Context context, ViewGroup container, Callback callback) throws ClassNotFoundException {
		Class.forName("d"); // fails with ClassNotFoundException when class "d" is not present
		this.context = context;
		this.container = container;
		this.callback = callback;
	}
}
