/*
 * Pairs one program with one named metadata value.
 */
package unnamed;

import java.io.Serializable;

public final class ProgramBundle implements Serializable {
	public ProgramInfo program;
	public NamedValue metadata;
}
