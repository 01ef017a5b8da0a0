/*
 * A serializable pair of name and value strings.
 */
package unnamed;

import java.io.Serializable;

public final class NamedValue implements Serializable {
	public String name;
	public String value;
}
