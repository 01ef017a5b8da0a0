/*
 * A couplet ad with a left and a right image, each with its own name, plus a location, a display
 * duration and frequency limits. AdCache stores these rows in adcouplettable using the inherited
 * cpIds; the int cpid here appears only in toString.
 */
package unnamed;

/**
 * Couplet type ad.
 */
public final class CoupletAd extends AdItem {

	public int cpid;
	
	/**左贴片图片地址 **/
	public String leftIconUrl;
	
	/**左贴片栏目名字**/
	public String leftName;
	
	/**右贴片图片地址**/
	public String rightIconUrl;
	
	/**右贴片栏目名字**/
	public String rightName;
	
	public String location;
	
	public int duration;
	
	public int frequencyMax;

	public long frequencyTime;
	
	@Override
	public String toString() {
		return "cpid=" + cpid + "\n" + "leftAdUrl = " + leftIconUrl + "\n" + "leftAdName="
				+ leftName + "\n" + "rightAdUrl=" + rightIconUrl + "\n" + "rightAdName=" + rightName
				+ "\n" + "mAdLocationUrl=" + location + "\n" + "mFrequencyMaxSize="+ frequencyMax + "\n" 
				+ "mFrequencyTime="+ frequencyTime + "\n" + "mEndTime=" + endTime + "\n"+ "mDuration="
				+ duration;
	}
}
