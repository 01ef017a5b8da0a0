/*
 * Holds a rune entry's id, name, count text, image URL, mastery image URL and list of
 * AttributeBean. Only the constructor adds a prefix to the count; masteryImg is left null until
 * its setter is called.
 */
package com.callatix.gtv.bean;

import java.util.List;

public class RuneBean extends MyBean {
	private int id;
	private String name;
	private String num;
	private String img;
	private String masteryImg;
	public String getImg() {
		return img;
	}
	public String getMasteryImg() {
		return masteryImg;
	}
	public void setMasteryImg(String masteryImg) {
		this.masteryImg = masteryImg;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public RuneBean(int id, String name, String num, String img,
			List<AttributeBean> list) {
		super();
		this.id = id;
		this.name = name;
		// The constructor prefixes the count, so "3" is stored as "X3"; setNum stores its value
		// without a prefix.
		this.num = "X"+num;
		this.img = img;
		this.list = list;
	}
	
	public List<AttributeBean> getList() {
		return list;
	}
	public void setList(List<AttributeBean> list) {
		this.list = list;
	}
	private List<AttributeBean> list;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
}
