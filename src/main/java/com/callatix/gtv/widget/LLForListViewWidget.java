/*
 * Turns an adapter's rows into ordinary child views of this LinearLayout, so the whole list lays
 * out at once with no recycling or scrolling of its own.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.callatix.gtv.Adapter.AdapterForLinearLayout;

/**
 * LinearLayout that shows the rows of an AdapterForLinearLayout as its children, so a list can sit
 * inside a ScrollView at full length.
 */
public class LLForListViewWidget extends LinearLayout {

	public LLForListViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the children with one view per row of the adapter, in order.
	 */
	public void setAdapter(AdapterForLinearLayout adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every row view is created anew on each call.
			addView(adapter.getView(i, null, this));
		}
	}
}
