/*
 * Pairs a numeric code with a message, printed as code-message.
 */
package unnamed;

public final class CodePair {
	public int code = -1;
	public String message = null;
	
	public final String toString() {
		return code + "-" + message;
	}
}
