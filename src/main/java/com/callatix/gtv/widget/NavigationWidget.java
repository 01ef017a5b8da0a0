/*
 * Puts a bar of five radio buttons on screen and moves between the app's top-level screens. Each
 * button gets its own NavOnClickListener bound to the constructor's context. On a click the
 * listener builds an Intent into the shared activityIntent field, starts that activity without a
 * transition and finishes the current one. setSelectedButton checks the host's own section and
 * detaches that button's listener. The listener casts its context to Activity, so the widget must
 * be placed inside an Activity.
 */
package com.callatix.gtv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.callatix.gtv.Activity.CompereTypeActivity;
import com.callatix.gtv.Activity.CompereTypeNewActivity;
import com.callatix.gtv.Activity.GameCentreActivity;
import com.callatix.gtv.Activity.HomeActivity;
import com.callatix.gtv.Activity.PictureActivity;
import com.callatix.gtv.Activity.TVLiveActivity;
import com.callatix.gtv.Activity.TestAddDownLoad;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.debug.LogOutputDebug;

public class NavigationWidget extends LinearLayout
{
	private RadioButton nav_center;
	private RadioButton nav_tvplay;
	private RadioButton nav_pic;
	private RadioButton nav_zhubo;
	private RadioButton nav_game;
	private int AvtitityNo;
	// shared by all button listeners
	private Intent activityIntent;

	public NavigationWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Attaching the inflated layout to this (true) makes the buttons children of the widget,
		// so the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.widget_navigation_bar, this, true);

		nav_center = (RadioButton) findViewById(R.id.nav_center);
		nav_tvplay = (RadioButton) findViewById(R.id.nav_tvplay);
		nav_pic = (RadioButton) findViewById(R.id.nav_pic);
		nav_zhubo = (RadioButton) findViewById(R.id.nav_zhubo);
		nav_game = (RadioButton) findViewById(R.id.nav_game);

		// Each button gets a separate listener instance holding the same context; the listeners
		// share state only through activityIntent.
		nav_center.setOnClickListener(new NavOnClickListener(context));
		nav_tvplay.setOnClickListener(new NavOnClickListener(context));
		nav_pic.setOnClickListener(new NavOnClickListener(context));
		nav_zhubo.setOnClickListener(new NavOnClickListener(context));
		nav_game.setOnClickListener(new NavOnClickListener(context));
	}

	/**
	 * All five buttons are unchecked first, so at most one ends up checked; an ActivityNo matching
	 * no case leaves every button unchecked and every listener in place. The matching button's
	 * listener is set to null, so tapping the current section does nothing, and this lasts for the
	 * widget's lifetime.
	 */
	public void setSelectedButton(int ActivityNo)
	{
		this.AvtitityNo = this.AvtitityNo;
		nav_center.setChecked(false);
		nav_game.setChecked(false);
		nav_pic.setChecked(false);
		nav_tvplay.setChecked(false);
		nav_zhubo.setChecked(false);

		switch (ActivityNo)
		{
			case ResConstant.ActivityNo.LIVE: //如果是视频类的对象，此按钮为选中常态
				nav_tvplay.setChecked(true);
				nav_tvplay.setOnClickListener(null);
				break;
			case ResConstant.ActivityNo.PICTURE:
			case ResConstant.ActivityNo.PICTUREDETAIL:
				nav_pic.setChecked(true);
				nav_pic.setOnClickListener(null);
				break;
			case ResConstant.ActivityNo.ANCHOR:
			case ResConstant.ActivityNo.ANCHORDEAULE:
				nav_zhubo.setChecked(true);
				nav_zhubo.setOnClickListener(null);
				break;
			case ResConstant.ActivityNo.GAMECENTRE:
			case ResConstant.ActivityNo.GAMEDETAIL:
				nav_game.setChecked(true);
				nav_game.setOnClickListener(null);
				break;
			// Home and the item, hero, material and video screens all count as the centre section.
			case ResConstant.ActivityNo.HOME:
			case ResConstant.ActivityNo.ITEM:
			case ResConstant.ActivityNo.HEROTYPE:
			case ResConstant.ActivityNo.HERODATA:
			case ResConstant.ActivityNo.LOLMATERIAL:
			case ResConstant.ActivityNo.VIDEOTYPE:
			case ResConstant.ActivityNo.LOLVIDEO:
				nav_center.setChecked(true);
				nav_center.setOnClickListener(null);
				break;
		}
	}

	private class NavOnClickListener implements View.OnClickListener
	{
		private Context context;

		public NavOnClickListener(Context context)
		{
			this.context = context;
		}

		@Override
		public void onClick(View view)
		{
			if (context == null)
			{
				LogOutputDebug.w("空对象！", "NavCheckedChangeListener中的context对象为空！");
			}
			else
			{
				// Each case sets activityIntent only when the host is not already the matching
				// screen; otherwise the field keeps whatever it last held, which is null until
				// some click has set it.
				switch (view.getId())
				{
					case R.id.nav_center:
					{
						if (!((context instanceof HomeActivity)))
						{
							activityIntent = new Intent(context, HomeActivity.class);
						}
					}
					break;
					case R.id.nav_tvplay:
					{
						if (!(context instanceof TVLiveActivity))
						{
							activityIntent = new Intent(context, TVLiveActivity.class);
						}
					}
					break;
					case R.id.nav_pic:
					{
						if (!(context instanceof PictureActivity))
						{
							activityIntent = new Intent(context, PictureActivity.class);
						}
					}
					break;
					// The host is tested against CompereTypeActivity, while the Intent targets
					// CompereTypeNewActivity.
					case R.id.nav_zhubo:
					{
						if (!(context instanceof CompereTypeActivity))
						{
							activityIntent = new Intent(context, CompereTypeNewActivity.class);
						}
					}
					break;
					case R.id.nav_game:
					{
						// The host is tested against TestAddDownLoad, while the Intent targets
						// GameCentreActivity.
						if (!(context instanceof TestAddDownLoad))
						{
							activityIntent = new Intent(context, GameCentreActivity.class);
						}
					}
					break;
				}
				((RadioButton) view).setChecked(false);
				// The tapped button has just been unchecked. Starting with no transition and then
				// finishing replaces the current screen instead of stacking it, so Back does not
				// return to it.
				if (activityIntent != null)
				{
					context.startActivity(activityIntent);
					((Activity) context).overridePendingTransition(0, 0);
					((Activity) context).finish();
				}
			}
		}
	}
}
