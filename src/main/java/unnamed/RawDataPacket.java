package unnamed;

final public class RawDataPacket {
	/**
	 * imageCount and imageLength start at -1 and rawData starts null until they are filled.
	 */
	public int imageCount = -1;
	public long[] rawData = null;
	public int imageLength = -1;
	
	public static final int RAW_DATA_LEN_NUM_OF_BYTES = 8;
}
