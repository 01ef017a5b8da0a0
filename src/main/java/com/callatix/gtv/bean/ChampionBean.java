/*
 * Holds one champion record of nine values fixed at construction. Getters expose the name, the
 * image string and the four int scores attack, spells, health and difficulty.
 */
package com.callatix.gtv.bean;

public class ChampionBean {
	private int id;
	private String name;
	private int attack;
	private int spells;
	private int health;
	private int difficulty;
	private String dot;
	private String note;
	private String img;
	/**
	 * Values are stored as given, with no range check on the int scores.
	 */
	public ChampionBean(int id, String name, int attack, int spells, int health,
			int difficulty, String dot, String note, String img) {
		super();
		this.id = id;
		this.name = name;
		this.attack = attack;
		this.spells = spells;
		this.health = health;
		this.difficulty = difficulty;
		this.dot = dot;
		this.note = note;
		this.img = img;
	}
	public String getName() {
		return name;
	}
	public int getAttack() {
		return attack;
	}
	public int getSpells() {
		return spells;
	}
	public int getHealth() {
		return health;
	}
	public int getDifficulty() {
		return difficulty;
	}
	public String getImg() {
		return img;
	}
}
