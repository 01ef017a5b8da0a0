/*
 * Holds the details of one photo entry, set in the constructor; getIcons returns the stored icons
 * array itself, not a copy.
 */
package com.callatix.gtv.bean;

public class PhotoDetailBean {
	private String id;
	private String title;
	private String[] icons;
	private String updatetime;
	private String description;
	public PhotoDetailBean(String id, String title, String[] icons,
			String updatetime, String description) {
		super();
		this.id = id;
		this.title = title;
		this.icons = icons;
		this.updatetime = updatetime;
		this.description = description;
	}
	public String[] getIcons() {
		return icons;
	}
}
