/*
 * Maps id strings to programme records under the object's lock. The int lookup converts the id and
 * delegates, so both forms reach the same entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The environment's in-memory programme records, one per videoId, looked up by videoId
 * or by its id string ("7" for videoId 7). Adding a programme that is already held updates
 * the held record, so callers always share the store's copy.
 */
public final class RecordStore {
	private HashMap<String, ProgramInfo> records = new HashMap<String, ProgramInfo>();
	public ArrayList favorites;
	public ArrayList viewed;

	/**
	 * program must not be null, and its videoId fixes the key. On a repeat the passed object is
	 * not stored; its values are copied into the held one.
	 */
	public final synchronized void add(ProgramInfo program) {
		String id = String.valueOf(program.videoId);
		ProgramInfo held = records.get(id);
		if (held == null)
			records.put(id, program);
		else
			held.copyFrom(program);
	}

	public final synchronized ProgramInfo find(String id) {
		return records.get(id);
	}

	public final ProgramInfo find(int videoId) {
		return find(String.valueOf(videoId));
	}

	/**
	 * Empties only the records; favorites and viewed are left as they are.
	 */
	public final synchronized void close() {
		records.clear();
	}
}
