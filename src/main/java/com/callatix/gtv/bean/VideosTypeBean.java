/*
 * Holds three SingleVideoBean arrays named jieshuo, jinji and bisai. They are set by the
 * constructor and replaceable through setters, which store and return the references as given.
 */
package com.callatix.gtv.bean;

public class VideosTypeBean {
	private SingleVideoBean[] jieshuo;
	private SingleVideoBean[] jinji;
	private SingleVideoBean[] bisai;
	public SingleVideoBean[] getJieshuo() {
		return jieshuo;
	}
	public void setJieshuo(SingleVideoBean[] jieshuo) {
		this.jieshuo = jieshuo;
	}
	public SingleVideoBean[] getJinji() {
		return jinji;
	}
	public void setJinji(SingleVideoBean[] jinji) {
		this.jinji = jinji;
	}
	public SingleVideoBean[] getBisai() {
		return bisai;
	}
	public void setBisai(SingleVideoBean[] bisai) {
		this.bisai = bisai;
	}
	public VideosTypeBean(SingleVideoBean[] jieshuo, SingleVideoBean[] jinji,
			SingleVideoBean[] bisai) {
		super();
		this.jieshuo = jieshuo;
		this.jinji = jinji;
		this.bisai = bisai;
	}
	
}
