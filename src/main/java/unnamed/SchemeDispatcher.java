/*
 * Turns a parsed SchemeUrl into an action. Only the display-webpage scheme acts, opening its url
 * parameter with an Android VIEW intent through the shared context, which must be set beforehand.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SchemeDispatcher {
	public Context context;
	
	private static SchemeDispatcher instance;
	
	private SchemeDispatcher() { super(); }
	
	public static SchemeDispatcher getInstance() {
		if (instance == null) {
			instance = new SchemeDispatcher();
		}
		return instance;
	}
	
	public final boolean dispatch(final SchemeUrl url) {
		try {
			// An unparsed URL lands in the catch below and yields false.
			if (url.scheme == null) {
				throw new IllegalStateException("not constructed.");
			}
			if (url.scheme.equals("display-webpage")) {
				String webpage = url.getParam("url");
				if (context != null && webpage != null) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(webpage));
					context.startActivity(intent);
					return true;
				} else {
					return false;
				}
			} else if (url.scheme.equals("inset-webpage")) {
				return false;
			} else if (url.scheme.equals("download")) {
				return false;
			} else if (url.scheme.equals("play")) {
				return false;
			}
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}
}
