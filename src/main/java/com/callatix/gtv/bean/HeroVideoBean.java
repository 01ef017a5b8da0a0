/*
 * Holds seven strings for one hero video, all set once in the constructor.
 */
package com.callatix.gtv.bean;

public class HeroVideoBean {
	private String id;
	private String title;
	private String content;
	private String datetime;
	private String icon;
	private String url;
	private String hot;
	/**
	 * Arguments are stored in the order given; title, content, datetime, icon and url can be read
	 * through getters.
	 */
	public HeroVideoBean(String id, String title, String content,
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
	public String getDatetime() {
		return datetime;
	}
	public String getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}
}
