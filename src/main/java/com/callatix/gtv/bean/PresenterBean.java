/*
 * Holds five strings for one presenter entry, fixed at construction.
 */
package com.callatix.gtv.bean;

public class PresenterBean {
	private String id;
	private String title;
	private String icon;
	private String name;
	private String content;
	/**
	 * Strings are stored as given; title, icon, name and content are read back through getters.
	 */
	public PresenterBean(String id, String title, String icon, String name,
			String content) {
		super();
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.name = name;
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
}
