/*
 * An id and name with a logo; toString leaves the logo out.
 */
package unnamed;

public final class NamedItem {
	public int id;
	public String name;
	public String logo;
	public final String toString() {
		return getClass().getName() + "{id=" + id + " ,name=" + name + "}";
	}
}
