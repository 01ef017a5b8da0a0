/*
 * Stand-in for the afinal library's FinalHttp: starts a file download on a thread of its own and
 * hands back its HttpHandler.
 */
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	/**
	 * With isResume true an existing target file is continued from its length on; otherwise it
	 * is written anew.
	 */
	public HttpHandler download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler(url, target, isResume, callBack);
		// A new thread for each download; afinal runs downloads on a shared pool.
		new Thread(handler).start();
		return handler;
	}
}
