/*
 * Extends the base token with one account-specific field.
 */
package unnamed;

/**
 * openId is the account's id for this app; the API wants it with every token.
 */
public final class QqToken extends AccessToken {
	public String openId;
}
