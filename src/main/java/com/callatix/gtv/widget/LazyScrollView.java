/*
 * Passes each scroll step straight to the listener. Once a finger lifts, a Handler reads
 * getScrollY every 100 ms until two reads agree. It then reports where the scroll came to rest
 * and, if the view's bottom edge has reached the content's bottom, that it reached the bottom.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports to its ScrollListener: every scroll step (onAutoLoad), the place where
 * a scroll comes to rest (stopScroll), and a rest at the bottom of its content (scrollToBottom).
 */
public class LazyScrollView extends ScrollView {

	/** How often a finished touch checks whether the scroll has come to rest. */
	private static final int CHECK_DELAY = 100;
	private static final int MSG_CHECK = 1;

	private ScrollListener scrollListener;
	/**
	 * -1 marks that there is no reading yet, so the first check after a touch normally stores a
	 * reading and looks again.
	 */
	private int lastScrollY = -1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_CHECK) {
				return;
			}
			int scrollY = getScrollY();
			if (scrollY != lastScrollY) {
				// Still flinging: look again shortly.
				lastScrollY = scrollY;
				sendMessageDelayed(obtainMessage(MSG_CHECK), CHECK_DELAY);
				return;
			}
			if (scrollListener != null) {
				View content = getChildAt(0);
				// The bottom counts as reached when content height ≤ scroll offset + view height.
				// With content 1500, view 600 and scrollY 900, 1500 ≤ 1500 holds.
				if (content != null && content.getMeasuredHeight() <= scrollY + getHeight()) {
					scrollListener.scrollToBottom();
				}
				// Runs after scrollToBottom, and neither is called when no listener is set.
				scrollListener.stopScroll(scrollY);
			}
		}
	};

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onAutoLoad(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = -1;
			// Drops any check still pending from an earlier touch, so only one polling chain runs
			// at a time.
			handler.removeMessages(MSG_CHECK);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK), CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	public interface ScrollListener {
		/** The scroll came to rest at the bottom of the content. */
		void scrollToBottom();

		/** The content scrolled from (oldl, oldt) to (l, t). */
		void onAutoLoad(int l, int t, int oldl, int oldt);

		/** The scroll came to rest at nowY. */
		void stopScroll(int nowY);
	}
}
