/*
 * Keeps one session object per service for the whole process, built together with the singleton.
 * The same object is handed out on every request, so sign-in state set through one caller is seen
 * by all the others.
 */
package unnamed;

import galmevel.weibo.Weibo;

/**
 * The sign-in sessions by type: 1 Sina Weibo, 2 QQ Weibo, 3 Renren, 4 Facebook, 5 Twitter.
 */
public final class SessionManager {
	/**
	 * Built when the class loads, so getInstance needs no lock.
	 */
	private static SessionManager instance = new SessionManager();

	private Weibo sinaSession = new SinaSession();
	private Weibo qqSession = new QqSession();
	private Weibo renrenSession = new RenrenSession();
	private Weibo facebookSession = new FacebookWeibo();
	private Weibo twitterSession = new TwitterSession();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * null for any other type.
	 */
	public final Weibo getSession(int type) {
		switch (type) {
		case 1:
			return sinaSession;
		case 2:
			return qqSession;
		case 3:
			return renrenSession;
		case 4:
			return facebookSession;
		case 5:
			return twitterSession;
		}
		return null;
	}
}
