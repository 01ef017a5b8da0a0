/*
 * Holds one programme or channel: type and source codes, image URLs with versions, stream details,
 * pricing, ordering and cached Drawables. Each constructor gives the object its own StreamUrlInfo.
 * copyPartial copies only the fields that identify and play an item and shares the source's
 * streamInfo, while copyFrom copies nearly every field, sharing Drawables and tags but building a
 * new StreamUrlInfo from the source's values.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class ProgramInfo implements Serializable {
	/**
	 * Codes for type. They are not contiguous (1001 stands apart), so compare them by
	 * equality, not by range.
	 */
	public static final int TYPE_VOD_VIDEO = 0;
	public static final int TYPE_LIVE_VIDEO = 1;
	public static final int TYPE_LIVE_AUDIO = 2;
	public static final int TYPE_CAT = 3;
	public static final int TYPE_LIVE_CNTV = 1001;
	public static final int TYPE_LUNBO = 10;
	public static final int TYPE_HTML = 11;
	
	/**
	 * Codes for the source of a programme.
	 */
	public static final int SOURCE_CMS = 1;
	public static final int SOURCE_CMS_EXTERNAL = 2;
	/** 来自广告 */
	public static final int SOURCE_AD = 3;
	public static final int SOURCE_THIRDPARTY = 4;
	
	/**
	 * Numeric fields default to -1, except createTime, chargeType, viewCount and reportTime, which
	 * start at 0.
	 */
	public String loadingUrl = null;
	public long loadingVersion = -1;
	public String loadingImageName = null;
	public int videoId = -1;
	/** 频道名称 */
	public String name = null;
	/** 图像URL */
	public String imageUrl = null;
	public long createTime = 0;
	public long version = -1;
	public String bigImageUrl = null;
	public long bigImageVersion = -1;
	public String smallImageUrl = null;
	public long smallImageVersion = -1;
	/** 程序类型枚举，见上面的TYPE_XXX */
	public int type = -1;
	/** 流媒体URL */
	public String streamUrl = null;
	public int urlCount = -1;
	public int price = -1;
	
	public String category = null;
	public int backup = -1;
	public String urls = null;
	
	public String catIds = null;
	public int packageId = -1;
	public int cpId = -1;
	public Drawable icon = null;
	public Drawable thumbnail = null;
	public Drawable banner=null;
	public int pageSize = -1;
	public int favorite = -1;
	public String shareImageUrl = null;
	
	public String epgDate = null;
	
	public int[] tags = null;
	public int[] urlLevels = null;
	public int chargeType = 0;
	
	public String extra = null;
	public String cpName = null;
	
	public String topic = null;
	public String label = null;
	public char firstChar = ' ';
	public int priority = -1;
	/** 介绍 */
	public String note = null;
	/** 播放次数 */
	public int viewCount = 0;
	
	public String updateUrl = null;
	public String referrer = null;
	public long reportTime = 0;
	public int adSlot = -1;
	
	public int sequence = -1;
	public String identifier = null;
	public boolean hidden = false;
	/**
	 * Both constructors create it, so it is non-null after construction.
	 */
	public StreamUrlInfo streamInfo;
	/** startPlay: play the source cpName names */
	public boolean directPlay = false;
	public String recordName = null;
	public long recordDuration = -1;
	/**
	 * Set only by the constructors and copyFrom; the no-argument constructor uses 4.
	 */
	private int mode;
	
	public ProgramInfo() {
		mode = 4;
		streamInfo = new StreamUrlInfo();
	}
	
	/**
	 * Lets the caller choose mode; getMode and copyFrom are the only readers.
	 */
	public ProgramInfo(int mode) {
		this.mode = mode;
		streamInfo = new StreamUrlInfo();
	}
	
	/*
	 * 输入不能为null
	 */
	final public void copyPartial(ProgramInfo src) {
		// Copies identity, stream, type, provider and charging fields; every other field of this
		// object keeps its value.
		this.videoId = src.videoId;
		this.name = src.name;
		
		// Assigned by reference, so later edits to stream details through either object show in
		// both.
		this.streamInfo = src.streamInfo;
		this.type = src.type;
		this.cpId = src.cpId;
		this.cpName = src.cpName;
		this.chargeType = src.chargeType;
	}
	
	final public int getMode() { return this.mode; }
	
	/*
	 * 输入不能为null
	 */
	final public void copyFrom(ProgramInfo programInfo) {
		// Self-copy is skipped: otherwise streamInfo would be replaced by a fresh object before
		// its values were read from that same instance, resetting them to defaults.
		if (this != programInfo) {
			// Besides the constructors, this is the only place mode changes.
			this.mode = programInfo.mode;
			this.sequence = programInfo.sequence;
			this.videoId = programInfo.videoId;
			this.name = programInfo.name;
			this.icon = programInfo.icon;
			this.imageUrl = programInfo.imageUrl;
			this.createTime = programInfo.createTime;
			this.version = programInfo.version;
			this.thumbnail= programInfo.thumbnail;
			this.bigImageUrl = programInfo.bigImageUrl;
			this.bigImageVersion = programInfo.bigImageVersion;
			this.banner= programInfo.banner;
			this.smallImageUrl = programInfo.smallImageUrl;
			this.smallImageVersion = programInfo.smallImageVersion;
			this.type = programInfo.type;
			this.streamUrl = programInfo.streamUrl;
			this.urlCount = programInfo.urlCount;
			this.price = programInfo.price;
			this.category = programInfo.category;
			this.backup = programInfo.backup;
			this.urls = programInfo.urls;
			
			// The five stream fields are copied by value into a new object, so the two programmes
			// can change stream details independently.
			this.streamInfo = new StreamUrlInfo();
			// A null source streamInfo is replaced on the source object itself, so the copy reads
			// defaults and the source is changed too.
			if(programInfo.streamInfo==null)programInfo.streamInfo=new StreamUrlInfo();
			this.streamInfo.urlType = programInfo.streamInfo.urlType;
			this.streamInfo.url = programInfo.streamInfo.url;
			this.streamInfo.bitrate = programInfo.streamInfo.bitrate;
			this.streamInfo.level = programInfo.streamInfo.level;
			this.streamInfo.label = programInfo.streamInfo.label;
			
			this.catIds = programInfo.catIds;
			this.packageId = programInfo.packageId;
			this.cpId = programInfo.cpId;
			this.pageSize = programInfo.pageSize;
			this.favorite = programInfo.favorite;
			this.shareImageUrl = programInfo.shareImageUrl;
			this.extra = programInfo.extra;
			this.cpName = programInfo.cpName;
			this.topic = programInfo.topic;
			this.label = programInfo.label;
			this.epgDate = programInfo.epgDate;
			
			this.chargeType = programInfo.chargeType;
			
			// The tags array, like the Drawables above, is shared by reference and not
			// duplicated.
			this.tags = programInfo.tags;
			this.firstChar = programInfo.firstChar;
			this.loadingUrl = programInfo.loadingUrl;
			this.loadingVersion = programInfo.loadingVersion;
			
			this.loadingImageName = programInfo.loadingImageName;
			this.updateUrl = programInfo.updateUrl;
			
			this.viewCount = programInfo.viewCount;
			this.reportTime = programInfo.reportTime;
			this.referrer = programInfo.referrer;
			this.adSlot = programInfo.adSlot;
			
			this.identifier = programInfo.identifier;
			
			// Six fields keep their old values: urlLevels, priority, note, directPlay, recordName
			// and recordDuration.
			this.hidden = programInfo.hidden;
		}
	}
}
