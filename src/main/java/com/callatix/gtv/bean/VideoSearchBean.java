/*
 * Holds seven strings for one video search result, set in the constructor.
 */
package com.callatix.gtv.bean;

public class VideoSearchBean {
	private String id;
	private String title;
	private String content;
	private String datetime;
	private String icon;
	private String url;
	private String hot;
	/**
	 * Takes the same parameter order as HeroVideoBean; title, content, icon, url and hot are read
	 * back through getters, with hot kept as a String.
	 */
	public VideoSearchBean(String id, String title, String content,
			String datetime, String icon, String url, String hot) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.datetime = datetime;
		this.icon = icon;
		this.url = url;
		this.hot = hot;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}
	public String getHot() {
		return hot;
	}
}
