/*
 * Holds five values for one hero type, fixed at construction; id, name and img are read back
 * through getters.
 */
package com.callatix.gtv.bean;

public class HeroTypeBean {
	private int id;
	private String name;
	private String note;
	private String place;
	private String img;
	public HeroTypeBean(int id, String name, String note, String place,
			String img) {
		super();
		this.id = id;
		this.name = name;
		this.note = note;
		this.place = place;
		this.img = img;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getImg() {
		return img;
	}
}
