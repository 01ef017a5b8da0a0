/*
 * Builds the home screen: title, navigation, three entry panels and a ViewPager. On a background
 * thread it first asks the presenter whether an update exists, then fetches a list of
 * recommendations. The results go back to the main thread through a handler. Message 0 fills the
 * pager and message 1 shows an error toast.
 */
package com.callatix.gtv.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.RecommendBean;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;
import com.callatix.gtv.widget.ViewPagerWidget;

import java.util.List;

/**
 * @ClassName: HomeActivity
 * @Description: 主页
 * 
 * */
public class HomeActivity extends BaseActivity {
	private TitleWidget title;
	private NavigationWidget nav;

	private Presenter presenter = null;
	
	private ViewPagerWidget viewPager = null;
	
	private List<RecommendBean> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		title = (TitleWidget) findViewById(R.id.myTitle);
		nav = (NavigationWidget) findViewById(R.id.myNav);
		presenter = Presenter.sharePresenter();
		setTitleAndNav(ActivityNo.HOME, title, nav);
		init();//初始化入口按钮和ViewPager

		Log.e("----->", "在HomeActivity中的版本号为:"+ResConstant.version);
		// Both network calls run off the main thread. The view work happens only in the handler.
		new Thread() {

			public void run() {
				try {
					// A failure here sends message 1 but does not stop the thread, so the
					// recommendation request below still runs.
					ResConstant.isUpdate = presenter.isUpdate(HomeActivity.this, "http://update.example/push/version.txt");
					
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
				
				// This field is written on the background thread and read in the handler's message
				// 0, which is sent only after the assignment.
				list = (List<RecommendBean>) presenter.
						SelectAction(HomeActivity.this, ActionNo.NETWORK, null);
				if (list != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Items are added before the adapter is set, so the pager is built with the
				// fetched list.
				viewPager.addItem(list);
				viewPager.setAdapter();
				Log.e("----->", "是否更新："+ResConstant.isUpdate);
				break;
			case 1:
				// The same toast covers both the update-check failure and a null recommendation
				// list.
				Toast.makeText(HomeActivity.this, "检查版本号出错了", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private RelativeLayout img_data = null;
	private LinearLayout img_tv = null;
	private RelativeLayout img_video = null;
	/**
	 * Each entry panel gets its own listener, and every listener sends its view id to the
	 * presenter.
	 */
	private void init() {
		img_tv = (LinearLayout) findViewById(R.id.img_tv);
		img_video = (RelativeLayout) findViewById(R.id.img_video);
		img_data = (RelativeLayout) findViewById(R.id.img_data);
		viewPager = (ViewPagerWidget) findViewById(R.id.viewPager);

		img_tv.setOnClickListener(new MyOnClickListener());
		img_video.setOnClickListener(new MyOnClickListener());
		img_data.setOnClickListener(new MyOnClickListener());
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's id is passed as a decimal string with the SKIP action.
			presenter.SelectAction(HomeActivity.this, ActionNo.SKIP, v.getId()+"");
		}
	}
}
