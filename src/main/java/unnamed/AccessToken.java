/*
 * Base for a signed-in account's token; accessToken holds the token string.
 */
package unnamed;

/**
 * The token a sign-in session holds for its account; subclasses add what their platform returns
 * with it.
 */
public abstract class AccessToken {
	public String accessToken;
}
