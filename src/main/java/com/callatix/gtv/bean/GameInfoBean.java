/*
 * Bundles arrays of GameBean and GamePushBean with a list of GameBroadcastBean, all set through
 * the constructor or setters. Getters return the stored references themselves, so changes a caller
 * makes to an array or list show through this bean.
 */
package com.callatix.gtv.bean;

import java.util.List;

public class GameInfoBean {
	private GameBean[] gameBeans;
	private GamePushBean[] gamePushBeans;
	private List<GameBroadcastBean> gameBroadcastBeans;
	public GameInfoBean(GameBean[] gameBeans, GamePushBean[] gamePushBeans,
			List<GameBroadcastBean> gameBroadcastBeans) {
		super();
		this.gameBeans = gameBeans;
		this.gamePushBeans = gamePushBeans;
		this.gameBroadcastBeans = gameBroadcastBeans;
	}
	public GameBean[] getGameBeans() {
		return gameBeans;
	}
	public void setGameBeans(GameBean[] gameBeans) {
		this.gameBeans = gameBeans;
	}
	public GamePushBean[] getGamePushBeans() {
		return gamePushBeans;
	}
	public void setGamePushBeans(GamePushBean[] gamePushBeans) {
		this.gamePushBeans = gamePushBeans;
	}
	public List<GameBroadcastBean> getGameBroadcastBeans() {
		return gameBroadcastBeans;
	}
	public void setGameBroadcastBeans(List<GameBroadcastBean> gameBroadcastBeans) {
		this.gameBroadcastBeans = gameBroadcastBeans;
	}
}
