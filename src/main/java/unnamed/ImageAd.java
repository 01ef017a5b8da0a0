/*
 * Image ad that holds a remote icon address as well as in-memory forms of the picture, as a
 * Drawable or an InputStream. AdCache writes position, zoom, location, show time, duration and the
 * address fields to adimagetable. The Drawable, stream, type, buy type, phone number and message
 * are not stored.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Image type ad
 */
public final class ImageAd extends AdItem {

	public Drawable icon;

	/**
	 * 显示广告位置
	 * */
	public int position;

	public String messageDef;

	/**
	 * 广告类型
	 */
	public String type;

	public double zoom;

	/**
	 * 停留时长
	 * */
	public int duration;
	
	public String location; 
	
	public long showTime;
	
	public String iconUrl;

	public int buyType;

	public String phoneNum;

	public InputStream iconStream;
	
	@Override
	public String toString() {

		return "position=" + position + " " + "type=" + type + " "
				+ "icon_url=" + iconUrl + " " + "zoom=" + zoom + "\n"
				+ "location=" + location + " " + "show_time=" + showTime + " "
				+ "duration=" + duration + " " + "BuyType = "+ buyType + " " 
				+ "mPhoneNum = " + phoneNum + " " + "mMessageDef = " + messageDef;
	}
}
