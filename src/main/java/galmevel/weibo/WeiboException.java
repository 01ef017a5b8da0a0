/*
 * Wraps a platform error reply or an I/O failure from a sign-in session.
 */
package galmevel.weibo;

/**
 * Raised by a session when the platform refuses a request, answers with an error, or cannot be
 * reached.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
