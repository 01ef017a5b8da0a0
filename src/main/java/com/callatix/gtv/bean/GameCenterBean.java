/*
 * Bundles a list of RecommendBean with arrays of GameBean and GamePushBean, all set by the
 * constructor and replaceable through setters. The references are stored and returned as given.
 */
package com.callatix.gtv.bean;

import java.util.List;

public class GameCenterBean {
	private List<RecommendBean> recommends;
	private GameBean[] game;
	private GamePushBean[] pushs;
	public GameCenterBean(List<RecommendBean> recommends, GameBean[] game,
			GamePushBean[] pushs) {
		super();
		this.recommends = recommends;
		this.game = game;
		this.pushs = pushs;
	}
	public List<RecommendBean> getRecommends() {
		return recommends;
	}
	public void setRecommends(List<RecommendBean> recommends) {
		this.recommends = recommends;
	}
	public GameBean[] getGame() {
		return game;
	}
	public void setGame(GameBean[] game) {
		this.game = game;
	}
	public GamePushBean[] getPushs() {
		return pushs;
	}
	public void setPushs(GamePushBean[] pushs) {
		this.pushs = pushs;
	}
}
