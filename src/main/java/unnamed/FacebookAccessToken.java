/*
 * Adds an expiry time to the base access token.
 */
package unnamed;

/**
 * expires is the epoch time in milliseconds at which accessToken expires.
 */
public final class FacebookAccessToken extends AccessToken {
	public long expires;
}
