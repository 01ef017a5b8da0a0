/*
 * Banner ad data as stored in adbannertable by AdCache, with display index, duration and frequency
 * limits. toString prints the main fields one per line, each with a label.
 */
package unnamed;

/**
 * Banner type ad.
 */
public final class BannerAd extends AdItem {
	
	public String iconUrl;
	
	public int showIndex;

	public int duration;

	
	/**展示地址**/
	public String location;

	public int frequencyMax;

	public long frequencyTime;

	@Override
	public String toString() {
		return "showIndex=" + showIndex + "\n" + "adname=" + name + "\n" + "adurl=" + iconUrl + "\n"
				+ "duration=" + duration + "\n" + "adlocation=" + location + "\n" + "mFrequencyMaxSize="
				+ frequencyMax + "\n" + "mFrequencyTime=" + frequencyTime + "\n" + "mParam=" + params
				+ "\n";
	}
}
