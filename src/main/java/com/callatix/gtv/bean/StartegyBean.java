/*
 * Holds title, updattime, icon and content strings for one entry, fixed at construction; updattime
 * stays text and is returned exactly as given.
 */
package com.callatix.gtv.bean;

public class StartegyBean {
	private String title;
	private String updattime;
	private String icon;
	private String content;
	public StartegyBean(String title, String updattime, String icon,
			String content) {
		super();
		this.title = title;
		this.updattime = updattime;
		this.icon = icon;
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public String getUpdattime() {
		return updattime;
	}
	public String getIcon() {
		return icon;
	}
	public String getContent() {
		return content;
	}
}
