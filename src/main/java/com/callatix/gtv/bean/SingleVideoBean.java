/*
 * Holds a tag, a title and an image string for one video, fixed at construction and read through
 * getters.
 */
package com.callatix.gtv.bean;

public class SingleVideoBean {
	private String tag;
	private String title;
	private String img;
	public SingleVideoBean(String tag, String title, String img) {
		super();
		this.tag = tag;
		this.title = title;
		this.img = img;
	}
	public String getTag() {
		return tag;
	}
	public String getTitle() {
		return title;
	}
	public String getImg() {
		return img;
	}
}
