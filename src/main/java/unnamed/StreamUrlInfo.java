/*
 * Describes one stream URL with its type code, quality level, label and bitrate; the type starts
 * as URL_TYPE_UNKNOWN, level and bitrate at -1.
 */
package unnamed;

import java.io.Serializable;

/**
 * 描述一个直播URL的相关信息
 *
 */
public final class StreamUrlInfo implements Serializable {
	public int urlType = URL_TYPE_UNKNOWN;
	public String url = null;
	public int level = -1;
	public String label = null;
	public int bitrate = -1;
	
	public static final int URL_TYPE_UNKNOWN = 0;
	public static final int URL_TYPE_TEST = 1;
	public static final int URL_TYPE_NORMAL = 2;
	
	public static final int URL_LEVEL_STANDARD_DEFINITION = 0;		// 标清
	public static final int URL_LEVEL_HIGH_DEFINITION = 1;			// 高清
	public static final int URL_LEVEL_SUPER_DEFINITION = 2;			// 超清
}
