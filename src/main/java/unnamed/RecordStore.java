package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The environment's in-memory programme records, one per programType, looked up by programType
 * or by its id string ("7" for programType 7). Adding a programme that is already held updates
 * the held record, so callers always share the store's copy.
 */
public final class RecordStore {
	private HashMap<String, ProgramInfo> records = new HashMap<String, ProgramInfo>();
	public ArrayList favorites;
	public ArrayList viewed;

	public final synchronized void add(ProgramInfo program) {
		String id = String.valueOf(program.programType);
		ProgramInfo held = records.get(id);
		if (held == null)
			records.put(id, program);
		else
			held.copyFrom(program);
	}

	public final synchronized ProgramInfo find(String id) {
		return records.get(id);
	}

	public final ProgramInfo find(int programType) {
		return find(String.valueOf(programType));
	}

	public final synchronized void close() {
		records.clear();
	}
}
