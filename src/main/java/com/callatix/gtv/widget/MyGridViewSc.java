/*
 * A grid that never scrolls itself and takes whatever height its rows need, for nesting in a
 * scrollable parent.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView, like MyListViewSc: it measures to the full height of all
 * its rows, so the ScrollView does the scrolling.
 */
public class MyGridViewSc extends GridView {

	public MyGridViewSc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large limit makes GridView measure every row; the shift keeps the
		// size clear of the mode bits a MeasureSpec packs in its top.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
