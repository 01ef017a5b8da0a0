/*
 * Stand-in for the afinal library's AjaxCallBack: what a request tells its caller, on the main
 * thread. A caller overrides the calls it wants.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** count is the whole length in bytes (-1 when the server does not say), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
