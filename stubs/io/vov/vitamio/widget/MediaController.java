/*
 * Stand-in for Vitamio's MediaController: Android's own MediaController with the file name in a
 * line above its controls, telling its listeners when it is shown and hidden.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps Android's media controls in a vertical layout under a white-on-dark file-name line, which
 * can be set before or after anchoring. It calls the shown or hidden listener only when show or
 * hide actually changes visibility.
 */
public class MediaController extends android.widget.MediaController {
	private String mFileName;
	private TextView mFileNameView;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	public MediaController(Context context) {
		super(context);
	}

	public void setFileName(String name) {
		mFileName = name;
		if (mFileNameView != null)
			mFileNameView.setText(name);
	}

	/** Android's controls are the one child that super.setAnchorView makes; the name goes on top. */
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		View controls = getChildAt(0);
		removeView(controls);
		mFileNameView = new TextView(getContext());
		mFileNameView.setText(mFileName);
		mFileNameView.setTextColor(Color.WHITE);
		mFileNameView.setBackgroundColor(0xCC000000);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mFileNameView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(controls);
		addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void show(int timeout) {
		boolean wasShowing = isShowing();
		super.show(timeout);
		if (!wasShowing && isShowing() && mShownListener != null)
			mShownListener.onShown();
	}

	@Override
	public void hide() {
		boolean wasShowing = isShowing();
		super.hide();
		if (wasShowing && !isShowing() && mHiddenListener != null)
			mHiddenListener.onHidden();
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}
}
