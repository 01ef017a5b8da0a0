/*
 * Holds four strings for one game push entry, set in the constructor; getters cover id_game,
 * small_img and name.
 */
package com.callatix.gtv.bean;

public class GamePushBean {
	private String id_game;
	private String big_img;
	private String small_img;
	private String name;
	public GamePushBean(String id_game, String big_img, String small_img,
			String name) {
		super();
		this.id_game = id_game;
		this.big_img = big_img;
		this.small_img = small_img;
		this.name = name;
	}
	public String getId_game() {
		return id_game;
	}
	public String getSmall_img() {
		return small_img;
	}
	public String getName() {
		return name;
	}
}
