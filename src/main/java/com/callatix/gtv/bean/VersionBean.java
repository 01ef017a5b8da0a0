/*
 * Holds six strings for one version record, set once in the constructor; version and url can be
 * read through getters.
 */
package com.callatix.gtv.bean;

public class VersionBean {
	private String version;
	private String url;
	private String size;
	private String date;
	private String upcontent;
	private String dlcontent;
	/**
	 * Values are stored as given, with no checks.
	 */
	public VersionBean(String version, String url, String size, String date,
			String upcontent, String dlcontent) {
		super();
		this.version = version;
		this.url = url;
		this.size = size;
		this.date = date;
		this.upcontent = upcontent;
		this.dlcontent = dlcontent;
	}
	public String getVersion() {
		return version;
	}
	public String getUrl() {
		return url;
	}
}
