/*
 * Common base for the ad types, holding the fields they share: the videos an ad targets, tracking
 * addresses, expiry, parameters and name.
 */
package unnamed;

public abstract class AdItem {
	
	/**视频ID**/
	public String videoIds;
	
	public String cpIds;
	/**广告监测地址**/
	public String statisticUrl;
	
	public long endTime;
	
	/** 第三方点击监播**/
	public String thirdClick;
	
	/**第三方曝光监播**/
	public String thirdStat;
	
	/**参数**/
	public String params;
	
	
	/***************广告名称(标题)**************/
	public String name;
	
	public String extraUrl;
	
	/**资源文件的类型**/
	public int resourceType;
}
