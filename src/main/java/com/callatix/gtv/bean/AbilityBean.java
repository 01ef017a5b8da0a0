/*
 * Holds one ability record: eight values set once in the constructor, six of them read back
 * through getters.
 */
package com.callatix.gtv.bean;

public class AbilityBean {
	private int id;
	private String name;
	private String key;
	private String cd;
	private String range;
	private String cost;
	private String profile;
	private String img;
	/**
	 * Takes every field in declaration order; nothing is checked, so any String may be null.
	 */
	public AbilityBean(int id, String name, String key, String cd, String range,
			String cost, String profile, String img) {
		super();
		this.id = id;
		this.name = name;
		this.key = key;
		this.cd = cd;
		this.range = range;
		this.cost = cost;
		this.profile = profile;
		this.img = img;
	}
	public String getName() {
		return name;
	}
	public String getProfile() {
		return profile;
	}
	public String getCd() {
		return cd;
	}
	public String getRange() {
		return range;
	}
	public String getCost() {
		return cost;
	}
	public String getImg() {
		return img;
	}
}
