/*
 * Holds a name and an image string set at construction, read through getImg.
 */
package com.callatix.gtv.bean;

public class MasteryBean {
	private String name;
	private String img;
	public MasteryBean(String name, String img) {
		super();
		this.name = name;
		this.img = img;
	}
	public String getImg() {
		return img;
	}
}
