/*
 * One request parameter. Exactly one of value and data is set, depending on which constructor
 * built it.
 */
package unnamed;

/**
 * A request parameter of a sign-in session: a text value, or data sent as a file part.
 */
public final class NameValuePair2 {
	public String name;
	public String value;
	public byte[] data;

	public NameValuePair2(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public NameValuePair2(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
