/*
 * A full-screen popup that holds a web view and a close button, plus a queue of URLs loaded one at
 * a time while the popup is hidden. The visible and loading flags guard the queue: loadUrls, the
 * page-finished listener and hide each take the next URL only when the popup is not shown, and
 * loadUrls and hide also wait until no page is loading. The close button and the back key both
 * notify the CloseListener, but only the back key, and only with no web history, hides the popup.
 * preloadUrl sends a GET through NetworkManager on a background task using one shared static
 * request.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.customWidget.CustomWebView;
import galmevel.viewController.ViewController;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public final class WebPopupController extends ViewController {
	/**
	 * True from showPopup until hide.
	 */
	private boolean visible = false;
	private CustomWebView webView;
	private RelativeLayout rootLayout;
	private Context context;
	private CloseListener closeListener;
	/**
	 * Set whenever a load starts and cleared in onPageFinished; every queued load checks it first,
	 * so pages load one at a time.
	 */
	private boolean loading = false;
	/**
	 * Raw list of String URLs, consumed from the front.
	 */
	private ArrayList pendingUrls;

	private NetworkManager loader;

	// download preloaded url content
	private static NetworkManager.NetRequest preloadState = new NetworkManager.NetRequest(null, NetworkManager.METHOD_GET);

	public WebPopupController(Context context) {
		this.context = context;
		this.loader = GalmevelEnvironment.getDataLoader();
		init();
	}

	@Override
	public final void init() {
		rootLayout = new RelativeLayout(context);
		// Returning true consumes every touch on the root layout, so touches do not reach views
		// behind the popup.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			public final boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		webView = new CustomWebView(context);
		webView.setBackgroundDrawable(null);
		webView.setOnPageFinishedListener(pageFinishedListener);
		webView.setOnPageStartedListener(pageStartedListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// 5dp margin on every side, leaving the root layout visible as a border around the web
		// view.
		params.setMargins(DisplayUtil.dipToPx(context, 5.0F), DisplayUtil.dipToPx(context,
				5.0F), DisplayUtil.dipToPx(context, 5.0F), DisplayUtil.dipToPx(context,
				5.0F));
		rootLayout.addView(webView, params);
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					// 按下键盘上返回按钮
					if (webView != null && webView.canGoBack() == false) {
						hide();
						if (closeListener != null)
							closeListener.onClose();
						handled = true;
					}
				} else {
					// let the activity handle other key events
					Activity activity = (Activity) context;
					handled = activity.dispatchKeyEvent(event);
				}
				return handled;
			}
		});
		ImageView button = new ImageView(context);
		button.setImageBitmap(DrawableLoader.loadBitmap("galmevel_bt_exit.png"));
		button.setOnClickListener(closeClickListener);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 50.0F), DisplayUtil.dipToPx(context, 50.0F));
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rootLayout.addView(button, params2);
	}

	final class UrlPreloadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			String[] urls = (String[]) params;
			// Null or empty URLs are skipped; the request runs only when the data loader was
			// non-null at construction.
			if ((urls[0] != null) && (urls[0].length() > 0)) {
				preloadState.url = urls[0];
				if (loader != null)
					NetworkManager.executeRequest(preloadState, null, false);
			}
			return null;
		}
	}

	@Override
	public final View getView() {
		return rootLayout;
	}

	CustomWebView.OnPageFinishedListener pageFinishedListener = new CustomWebView.OnPageFinishedListener() {
		@Override
		public final void onPageFinished() {
			webView.requestFocus();
			loading = false;
			// While the popup is shown the queue waits; hide resumes it.
			if ((!visible) && pendingUrls != null && pendingUrls.size() > 0) {
				String url = (String) pendingUrls.remove(0);
				loading = true;
				webView.loadUrl(url);
			}
		}
	};

	CustomWebView.OnPageStartedListener pageStartedListener = new CustomWebView.OnPageStartedListener() {
		@Override
		public final void onPageStarted(String url) {
		}
	};

	public final void showPopup(ViewGroup parent) {
		visible = true;
		rootLayout.setVisibility(View.VISIBLE);
		// The PopupWindow is created once and dismissed in hide. Calling showPopup again while shown
		// only resets the visibility flag.
		if (popupWindow == null) {
			// The last argument makes the window focusable so it receives key events such as back.
			popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public final void hide() {
		if (webView != null) {
			try {
				// Closes the soft keyboard first; any exception is only printed so the rest of
				// hide still runs.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			webView.stopLoading();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Cleared so the next showPopup creates and shows a new window.
			popupWindow = null;
		}
		rootLayout.setVisibility(View.GONE);
		visible = false;
		// Once hidden and idle, the next queued URL is started.
		if ((!loading) && pendingUrls != null && pendingUrls.size() > 0) {
			String url = (String) pendingUrls.remove(0);
			loading = true;
			webView.loadUrl(url);
		}
	}

	/**
	 * Releases the web view and sets it to null; hide checks for null, but the loading and posting
	 * methods dereference it, so call this only when the controller is finished.
	 */
	public final void destroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Example: loadUrls({"a", "", "b"}) while hidden and idle queues "a" and "b", starts "a" at
	 * once, and "b" follows from onPageFinished. While visible, URLs only queue.
	 */
	public final void loadUrls(String[] urls) {
		if (pendingUrls == null)
			pendingUrls = new ArrayList();
		for (int i = 0; i < urls.length; i++) {
			if ((urls[i] != null) && (urls[i].length() > 0))
				pendingUrls.add(urls[i]);
		}
		if ((!visible) && !loading && pendingUrls.size() > 0) {
			String url = (String) pendingUrls.remove(0);
			loading = true;
			webView.loadUrl(url);
		}
	}

	public final void loadUrl(String url) {
		// Bypasses the queue, even while visible; setting loading makes queued URLs wait until
		// this page finishes.
		loading = true;
		webView.loadUrl(url);
	}

	public final void setCloseListener(WebPopupController.CloseListener listener) {
		closeListener = listener;
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			if (closeListener != null)
				closeListener.onClose();
		}
	};
	/**
	 * Non-null only while the popup is shown.
	 */
	private PopupWindow popupWindow = null;

	public final boolean isPopupShown() {
		return visible;
	}

	public final void postUrl(String url, String postData) {
		// Does nothing unless both arguments are non-null; postData is converted with
		// EncodingUtils.getBytes using the charset name "BASE64".
		if (url != null && postData != null)
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
	}

	public final void preloadUrl(String url) {
		new WebPopupController.UrlPreloadTask().execute(new String[] { url });
	}

	/**
	 * Makes both the root layout and the web view transparent, so content behind shows through.
	 */
	public final void clearBackground() {
		rootLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	/**
	 * Called by the close button and by the back key when no web history remains.
	 */
	public static abstract interface CloseListener {
		public abstract void onClose();
	}
}
