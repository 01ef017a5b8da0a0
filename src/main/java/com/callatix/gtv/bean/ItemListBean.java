/*
 * Holds one item list record of six values, set in the constructor and each readable through a
 * getter.
 */
package com.callatix.gtv.bean;

public class ItemListBean {
	private int id;
	private String name;
	private String price;
	private String note;
	private String sum_price;
	private String img;
	/**
	 * price and sum_price stay Strings as given; nothing here parses or checks them.
	 */
	public ItemListBean(int id, String name, String price, String note,
			String sum_price, String img) {
		super();
		this.id = id;
		this.name = name;
		this.price = price;
		this.note = note;
		this.sum_price = sum_price;
		this.img = img;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getNote() {
		return note;
	}
	public String getSum_price() {
		return sum_price;
	}
	public String getImg() {
		return img;
	}
}
