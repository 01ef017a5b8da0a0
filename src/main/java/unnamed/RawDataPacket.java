package unnamed;

final public class RawDataPacket {
	/**
	 * type and length start at -1 and rawData starts null until they are filled.
	 */
	public int type = -1;
	public long[] rawData = null;
	public int length = -1;
	
	public static final int RAW_DATA_LEN_NUM_OF_BYTES = 8;
}
