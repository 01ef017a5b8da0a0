/*
 * Holds a video id, status, expiry, name and sign; numbers default to -1.
 */
package unnamed;

public final class TimedRecord {
	public int videoId = -1;
	public int appStatus = -1;
	public long expiry = -1;
	public String name = null;
	public String sign = null;
}
