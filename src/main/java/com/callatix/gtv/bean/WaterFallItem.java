/*
 * A mutable record with public fields that callers set directly.
 */
package com.callatix.gtv.bean;

public class WaterFallItem {
	public String id;
	public String name;
	public String img;
	public int imgwidth;
	public int imgheight;
	public String getName() {
		return name;
	}
}
