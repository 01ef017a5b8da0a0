/*
 * Builds the header bar at the top of a screen and picks which buttons appear from the type of the
 * host activity. The constructor hides both the logo and the return icon; setTitleStyle then shows
 * one of them and sets the text. Each button has its own TitleOnClickListener. It opens
 * SettingActivity, SaveActivity or GameRecommendActivity over the host, finishes the host on
 * return, or queues the video held in ResConstant.currentVideo for download. Downloads are tracked
 * in static ResConstant lists and maps that every screen shares.
 */
package com.callatix.gtv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.gtv.Activity.BaseActivity;
import com.callatix.gtv.Activity.GameCentreActivity;
import com.callatix.gtv.Activity.GameDetailActivity;
import com.callatix.gtv.Activity.GameRecommendActivity;
import com.callatix.gtv.Activity.SaveActivity;
import com.callatix.gtv.Activity.SettingActivity;
import com.callatix.gtv.Activity.VideoViewActivity;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.bean.DownLoadBigBean;
import com.callatix.gtv.bean.DownLoadMP4Bean;
import com.callatix.gtv.debug.LogOutputDebug;

public class TitleWidget extends RelativeLayout
{
	private ImageView titleLogo;
	private ImageView titleReturn;
	private TextView titleText;
	private Button titleClean;
	private Button titleSetting;
	private Button titleGame;
	private Button titleDownLoad;
	GTVApplication app;

	public TitleWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.widget_title, this, true);
		// The context must be an Activity whose Application is a GTVApplication, or this cast
		// throws; app is passed to the download beans.
		app = (GTVApplication) ((Activity) context).getApplication();

		titleLogo = (ImageView) findViewById(R.id.titleLogo);
		titleReturn = (ImageView) findViewById(R.id.titleReturn);
		titleText = (TextView) findViewById(R.id.titleText);
		titleClean = (Button) findViewById(R.id.titleClean);
		titleSetting = (Button) findViewById(R.id.titleSetting);
		titleGame = (Button) findViewById(R.id.titlegame);
		titleDownLoad = (Button) findViewById(R.id.titleDownLoad);
		titleReturn.setOnClickListener(new TitleOnClickListener(context));
		titleClean.setOnClickListener(new TitleOnClickListener(context));
		titleSetting.setOnClickListener(new TitleOnClickListener(context));
		titleGame.setOnClickListener(new TitleOnClickListener(context));
		titleDownLoad.setOnClickListener(new TitleOnClickListener(context));

		// Game screens show only the game button; VideoViewActivity shows only the download
		// button; all other hosts show clean and setting. Outside the video case, titleDownLoad
		// keeps the visibility set in the layout.
		if (context instanceof GameCentreActivity || context instanceof GameDetailActivity)
		{
			titleClean.setVisibility(View.GONE);
			titleSetting.setVisibility(View.GONE);
			titleGame.setVisibility(View.VISIBLE);
		}
		else
		{
			if(context instanceof VideoViewActivity)
			{
				titleDownLoad.setVisibility(View.VISIBLE);
				titleClean.setVisibility(View.GONE);
				titleSetting.setVisibility(View.GONE);
				titleGame.setVisibility(View.GONE);
			} else {
				titleClean.setVisibility(View.VISIBLE);
				titleSetting.setVisibility(View.VISIBLE);
				titleGame.setVisibility(View.GONE);
			}
		}
		// Both start hidden, so the bar has no left icon until setTitleStyle picks one.
		titleLogo.setVisibility(View.GONE);
		titleReturn.setVisibility(View.GONE);
	}

	/**
	 * isReturn true shows the return arrow; false shows the logo.
	 */
	public void setTitleStyle(boolean isReturn, String titleTextStr)
	{
		setLogoStyle(isReturn);
		titleText.setText(titleTextStr);
	}

	public void setTitleText(String title)
	{
		titleText.setText(title);
	}

	private void setLogoStyle(boolean isReturn)
	{
		if (isReturn)
		{
			titleLogo.setVisibility(View.GONE);
			titleReturn.setVisibility(View.VISIBLE);
			titleReturn.setImageResource(R.drawable.return_button);
		}
		else
		{
			titleReturn.setVisibility(View.GONE);
			titleLogo.setVisibility(View.VISIBLE);
			titleLogo.setBackgroundResource(R.drawable.logo);
		}
	}

	private class TitleOnClickListener implements OnClickListener
	{
		private Context context;

		public TitleOnClickListener(Context context)
		{
			this.context = context;
		}

		/**
		 * The URL is matched against ResConstant.listUrl ignoring case, so two URLs that differ
		 * only in case count as one entry. A new URL is added to listUrl before its task starts.
		 * An .m3u8 stream gets a DownLoadBigBean stored in mapTask; anything else gets a
		 * DownLoadMP4Bean stored in mp4Task, both keyed by the exact url.
		 */
		public void doWork(String url, String name, boolean isM3U8)
		{
			boolean isHas = false;
			for (String urlString : ResConstant.listUrl)
			{
				if (url.equalsIgnoreCase(urlString))
				{
					Toast.makeText(context, "已存在缓存列表", Toast.LENGTH_SHORT).show();
					isHas = true;
					break;
				}
			}
			if (!isHas)
			{
				Toast.makeText(context, "添加至缓存列表", Toast.LENGTH_SHORT).show();
				ResConstant.listUrl.add(url);
				if (isM3U8)
				{
					DownLoadBigBean downLoadBigBean = new DownLoadBigBean(app, context, url, name, false);
					downLoadBigBean.setDownLoad(true);
					downLoadBigBean.downM3U8(url);
					ResConstant.mapTask.put(url, downLoadBigBean);
				}
				else
				{
					DownLoadMP4Bean mp4 = new DownLoadMP4Bean(app, context, url, name);
					mp4.startDownLoad();
					ResConstant.mp4Task.put(url, mp4);
				}
			}
		}
		
		@Override
		public void onClick(View view)
		{
			if (context == null)
			{
				LogOutputDebug.e("空对象！", "TitleOnClickListener中的context对象为空！");
			}
			else
			{
				switch (view.getId())
				{
					// This only finishes the host, and the BaseActivity cast requires the host to
					// be one.
					case R.id.titleReturn:
					{
						((BaseActivity) context).finish();
					}
					break;
					// Unlike the navigation bar, these buttons open screens on top of the host
					// without finishing it, so Back returns here.
					case R.id.titleSetting:
					{
						if (!(context instanceof SettingActivity))
						{
							Intent intent = new Intent(context, SettingActivity.class);
							((BaseActivity) context).startActivity(intent);
							((BaseActivity) context).overridePendingTransition(0, 0);
						}
					}
					break;
					case R.id.titleClean:
					{
						if (!(context instanceof SaveActivity))
						{
							Intent intent = new Intent(context, SaveActivity.class);
							((BaseActivity) context).startActivity(intent);
							((BaseActivity) context).overridePendingTransition(0, 0);
						}
					}
					break;
					case R.id.titlegame:
					{
						// The host is tested against SettingActivity, while the Intent starts
						// GameRecommendActivity.
						if (!(context instanceof SettingActivity))
						{
							Intent intent = new Intent(context, GameRecommendActivity.class);
							((BaseActivity) context).startActivity(intent);
							((BaseActivity) context).overridePendingTransition(0, 0);
						}
					}
					break;
					case R.id.titleDownLoad:
					{
						Log.e("----->","点击了");
						// A missing url in currentVideo shows the toast instead of downloading.
						// The stream type comes from a case-sensitive ".m3u8" substring test: for
						// example, a url ending in "/list.m3u8" takes the DownLoadBigBean path.
						if (ResConstant.currentVideo.get("url") != null)
						{
							String url = ResConstant.currentVideo.get("url");
							doWork(url, ResConstant.currentVideo.get("name"), url.contains(".m3u8"));
						} else {
							Toast.makeText(context, "文件已下载", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		}
	}
}
