package unnamed;

/**
 * Mutable record. Numeric fields start at -1 and strings start null until set.
 */
public final class TimedRecord {
	public int code = -1;
	public int state = -1;
	public long time = -1;
	public String url = null;
	public String message = null;
}
