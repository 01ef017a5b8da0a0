/*
 * A list that measures tall enough to show every row, leaving all scrolling to an enclosing
 * ScrollView.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures to the full height of all its rows, so the
 * ScrollView does the scrolling.
 */
public class MyListViewSc extends ListView {

	public MyListViewSc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size that fits beside the mode bits asks ListView for the full
		// height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
