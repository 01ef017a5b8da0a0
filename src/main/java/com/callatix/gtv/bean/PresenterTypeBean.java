/*
 * Holds id, title, icon and name strings for one presenter type, set once; id, icon and name have
 * getters.
 */
package com.callatix.gtv.bean;

public class PresenterTypeBean {
	private String id;
	private String title;
	private String icon;
	private String name;
	public PresenterTypeBean(String id, String title, String icon,
			String name) {
		super();
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
}
