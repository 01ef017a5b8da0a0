/*
 * prepare fills both fields; a fresh instance has both null.
 */
package unnamed;

/**
 * OAuth 1.0a: accessToken is the token key, tokenSecret signs the requests with it.
 */
public final class TwitterToken extends AccessToken {
	public String tokenSecret;
}
