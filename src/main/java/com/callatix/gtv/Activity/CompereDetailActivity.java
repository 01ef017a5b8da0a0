/*
 * Shows one host's detail page, identified by the "HeroId" intent extra. init looks up the views
 * and reads the id first. A worker thread then asks the shared Presenter to load the data, and the
 * handler fills the image, name, intro and HTML content on the main thread, or hides the loading
 * view and reports a network failure. The loading view starts visible and the scroll view appears
 * only after a successful load.
 */
package com.callatix.gtv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import net.tsz.afinal.FinalBitmap;

public class CompereDetailActivity extends BaseActivity {
	String title = null;
	String icon = null;
	String name = null;
	String content = null;
	String data[] = null;
	String id;
	Intent intent = null;

	Presenter presenter = null;
	private FinalBitmap mFinalBitmap;
	private TextView compereStageName = null;
	private TextView compereIntro = null;
	private TextView tv_content = null;
	private ImageView compereImg = null;
	private LinearLayout ll_jiazai;
	/**
	 * Runs on the main thread. The array is used as: [3] image URL, [0] stage name, [1] intro, [2]
	 * HTML content. If it is null, or the request failed, message 1 hides the loading view and
	 * reports the network failure.
	 */
	private Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The array is read from the presenter only after SelectAction has returned on the
				// worker thread. It must have at least four entries, or setTitle throws.
				data = presenter.getArry();
				if (data != null) {
					setTitle(data[3], data[0], data[1], data[2]);
					ll_jiazai.setVisibility(View.GONE);
					scrollView1.setVisibility(View.VISIBLE);
				} else {
					Log.e("----->", "date为空");
					// A null result is forwarded to case 1, so the failure path stays in one
					// place.
					h.sendEmptyMessage(1);
				}
				break;
			case 1:
				ll_jiazai.setVisibility(View.GONE);
				showNotNet();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compere_detail);
		init();
		// SelectAction runs off the main thread, and views are only touched in h. If SelectAction
		// throws, message 1 is sent instead of 0.
		new Thread() {
			public void run() {
				try {
					presenter.SelectAction(CompereDetailActivity.this, ActionNo.NETWORK, id);
					h.sendEmptyMessage(0);
				} catch (Exception e) {
					h.sendEmptyMessage(1);
				}
			};
		}.start();

	}

	private void setTitle(String bitmap, String name, String intro,
			String content) {
		mFinalBitmap.display(compereImg, bitmap);
		compereStageName.setText(name);
		compereIntro.setText(intro);
		// The content string is parsed as HTML, so its tags are rendered as styled text rather
		// than shown literally.
		tv_content.setText(Html.fromHtml(content));
	}

	private void init() {
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.ANCHORDEAULE, title, nav);
		mFinalBitmap = FinalBitmap.create(this);
		// The cache directory must be set before setTitle calls display.
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());// 设置缓存目录
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		intent = getIntent();
		// A missing extra leaves id null, and the null is passed to SelectAction unchanged.
		id = intent.getStringExtra("HeroId");
		presenter = Presenter.sharePresenter();
		compereStageName = (TextView) findViewById(R.id.tv_compere_stagename);
		compereIntro = (TextView) findViewById(R.id.tv_compere_intro);
		compereImg = (ImageView) findViewById(R.id.img_compere);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected void onPause() {
		// Baidu statistics pause and resume calls are paired across the lifecycle.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		// BaseActivity.onResume may finish this screen if the Application's exit flag is set.
		super.onResume();
	}

	/**
	 * Assigned in init and first made visible in case 0 of h.
	 */
	private ScrollView scrollView1;

}
