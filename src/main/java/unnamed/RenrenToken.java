/*
 * Adds a refresh token and an absolute expiry to the base token.
 */
package unnamed;

/**
 * expiresIn is the epoch time in milliseconds at which accessToken expires.
 */
public final class RenrenToken extends AccessToken {
	public String refreshToken;
	public long expiresIn;
}
