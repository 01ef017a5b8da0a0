/*
 * Holds five strings for one recommended entry, set in the constructor and each returned unchanged
 * by its getter, including tag_ame.
 */
package com.callatix.gtv.bean;

public class RecommendBean {
	private String title;
	private String type;
	private String data;
	private String img;
	private String tag_ame;
	/**
	 * The parameter order matches the field order.
	 */
	public RecommendBean(String title, String type, String data, String img,
			String tag_ame) {
		super();
		this.title = title;
		this.type = type;
		this.data = data;
		this.img = img;
		this.tag_ame = tag_ame;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getData() {
		return data;
	}
	public String getImg() {
		return img;
	}
	public String getTag_ame() {
		return tag_ame;
	}
}
