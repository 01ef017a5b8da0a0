/*
 * Holds the thirteen values that describe one game, all set in the constructor and each read back
 * through its own getter.
 */
package com.callatix.gtv.bean;

public class GameBean {
	private String id_game;
	private String big_img;
	private String small_img;
	private String name;
	private String download;
	private String version;
	private String comment;
	private String size;
	private String language;
	private String author;
	private String system;
	private String type;
	private String[] set_img;
	/**
	 * Parameters follow the field order exactly; since all but the last are Strings, swapping two
	 * arguments still compiles.
	 */
	public GameBean(String id_game, String big_img, String small_img,
			String name, String download, String version, String comment,
			String size, String language, String author, String system,
			String type, String[] set_img) {
		super();
		this.id_game = id_game;
		this.big_img = big_img;
		this.small_img = small_img;
		this.name = name;
		this.download = download;
		this.version = version;
		this.comment = comment;
		this.size = size;
		this.language = language;
		this.author = author;
		this.system = system;
		this.type = type;
		// The array reference is kept as passed, so later changes the caller makes to it show
		// through the bean.
		this.set_img = set_img;
	}
	public String getId_game() {
		return id_game;
	}
	public String getBig_img() {
		return big_img;
	}
	public String getSmall_img() {
		return small_img;
	}
	public String getName() {
		return name;
	}
	public String getDownload() {
		return download;
	}
	public String getVersion() {
		return version;
	}
	public String getComment() {
		return comment;
	}
	public String getSize() {
		return size;
	}
	public String getLanguage() {
		return language;
	}
	public String getAuthor() {
		return author;
	}
	public String getSystem() {
		return system;
	}
	public String getType() {
		return type;
	}
	/**
	 * Returns the stored array itself, so a caller writing into it changes what the bean holds.
	 */
	public String[] getSet_img() {
		return set_img;
	}
}
