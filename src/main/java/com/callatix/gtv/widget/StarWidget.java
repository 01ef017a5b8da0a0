/*
 * Shows a rating from zero to five as a row of five star views, each coloured yellow or blue.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.callatix.gtv.R;
import com.callatix.gtv.debug.LogOutputDebug;

public class StarWidget extends LinearLayout
{
	private View starDot0 = null;
	private View starDot1 = null;
	private View starDot2 = null;
	private View starDot3 = null;
	private View starDot4 = null;
	private View[] stars = null;

	public StarWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_star, this, true);
		
		starDot0 = findViewById(R.id.av_dot0);
		starDot1 = findViewById(R.id.av_dot1);
		starDot2 = findViewById(R.id.av_dot2);
		starDot3 = findViewById(R.id.av_dot3);
		starDot4 = findViewById(R.id.av_dot4);
		// The stars are listed in reverse id order, so av_dot4 lights first: setStart(2) turns
		// av_dot4 and av_dot3 yellow and av_dot2 through av_dot0 blue.
		stars = new View[]{starDot4, starDot3, starDot2, starDot1, starDot0};
	}
	
	public void setStart(int num)
	{
		// Only 0 to 5 are accepted: the first num stars turn yellow and the rest blue. An
		// out-of-range value is only logged.
		if (num <= 5 && num >= 0)
		{
			// Every star is reset on each call, so a lower value after a higher one clears the
			// extra yellow stars.
			for (int i = 0; i < stars.length; i++)
			{
				stars[i].setBackgroundResource(i < num ? R.drawable.star_yellow : R.drawable.star_blue);
			}
		}else
		{
			LogOutputDebug.w("错误传值", "StarWidget.setStart() 方法接收到错误传值 传值大于5或小于0");
		}
	}
}
