/*
 * Holds an id, a content string and three URL arrays, all given to the constructor.
 */
package com.callatix.gtv.bean;

public class IconsBean {
	private String id;
	private String content;
	private String[] rawUrl;
	private String[] bigUrl;
	private String[] smallUrl;
	public IconsBean(String id, String content, String[] rawUrl,
			String[] bigUrl, String[] smallUrl) {
		super();
		this.id = id;
		this.content = content;
		this.rawUrl = rawUrl;
		this.bigUrl = bigUrl;
		this.smallUrl = smallUrl;
	}
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	/**
	 * Returns the array the bean holds, exactly as it was passed in, not a copy.
	 */
	public String[] getBigUrl() {
		return bigUrl;
	}
}
