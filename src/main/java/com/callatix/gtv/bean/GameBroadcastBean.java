/*
 * Holds a title, content and datetime string, fixed at construction and returned unchanged;
 * datetime stays text.
 */
package com.callatix.gtv.bean;

public class GameBroadcastBean {
	private String title;
	private String content;
	private String datetime;
	public GameBroadcastBean(String title, String content, String datetime) {
		super();
		this.title = title;
		this.content = content;
		this.datetime = datetime;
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
}
