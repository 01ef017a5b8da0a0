/*
 * Shows the video category screen: three CycleListWidget rows are filled by a network load, while
 * three category panels and a search field dispatch navigation through the shared Presenter.
 * onCreate inflates the layout and runs init to look up views, then a background thread asks the
 * presenter for ActionNo.NETWORK and posts message 0 to h on success or 1 on any exception. The
 * static addItem routes entries to a row by type name, and h's case 0 swaps the loading layout for
 * the scroll view and binds and refreshes each row. The rows, the loading views and the presenter
 * are shared between init, the loader thread and h.
 */
package com.callatix.gtv.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.CycleListWidget;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

/** 切换视频按钮Activity **/
public class VideoTypeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The rows are static so the static addItem can reach them; they hold the views found by the
	 * latest init of this activity.
	 */
	static CycleListWidget clist_video_jieshuo = null;
	static CycleListWidget clist_video_jinji = null;
	static CycleListWidget clist_video_bisai = null;
	RelativeLayout rl_video_bisai = null;
	RelativeLayout rl_video_jinji = null;
	RelativeLayout rl_video_study = null;
	LinearLayout ll_jiazai = null;
	ScrollView scrollView1 = null;
	Presenter presenter = null;
	/**
	 * h is built on the main thread while the activity is constructed, so its messages run on the
	 * UI thread; that is why the loader thread reports through it instead of touching views.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// data loaded
				scrollView1.setVisibility(View.VISIBLE);
				ll_jiazai.setVisibility(View.GONE);
				// Each row gets setAdapter before notifyUI, and only after the loading layout is
				// hidden and the scroll view shown.
				clist_video_jieshuo.setAdapter();
				clist_video_jieshuo.notifyUI();
				clist_video_jinji.setAdapter();
				clist_video_jinji.notifyUI();
				clist_video_bisai.setAdapter();
				clist_video_bisai.notifyUI();
				break;
			case 1:
				// Any exception from the load lands here; the loading layout stays visible and the
				// rows stay unbound.
				Toast.makeText(VideoTypeActivity.this, "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_type);
		init();
		// init must run before this thread starts: the thread uses presenter, and h touches views
		// that init looks up.
		new Thread() {
			@Override
			public void run() {
				try {
					presenter.SelectAction(VideoTypeActivity.this,
							ActionNo.NETWORK, "0");
					// Sent only when SelectAction returns without throwing.
					h.sendEmptyMessage(0);
				} catch (Exception e) {
					h.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	private void init() {
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		presenter = Presenter.sharePresenter();

		/** biao ti **/
		final TitleWidget title = (TitleWidget) this.findViewById(R.id.myTitle);
		/** di dao hang **/
		final NavigationWidget nav = (NavigationWidget) this
				.findViewById(R.id.myNav);

		/** 输入框输入的文字 **/
		EditText editText = (EditText) this.findViewById(R.id.editText1);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The soft keyboard's action comes with a null event, a hardware Enter with its
				// key-down and key-up; each press searches once. Returning false leaves the
				// default editor handling in place.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					// The typed text becomes the SKIP argument, the same action the category
					// panels call with a view id string.
					presenter.SelectAction(VideoTypeActivity.this,
							ActionNo.SKIP, v.getText()
									.toString());
				}
				return false;
			}
		});

		/** set title && nav **/
		setTitleAndNav(ActivityNo.VIDEOTYPE, title, nav);
		clist_video_jieshuo = (CycleListWidget) findViewById(R.id.clist_video_jieshuo);
		clist_video_jinji = (CycleListWidget) findViewById(R.id.clist_video_jinji);
		clist_video_bisai = (CycleListWidget) findViewById(R.id.clist_video_bisai);
		rl_video_bisai = (RelativeLayout) findViewById(R.id.rl_video_bisai);
		rl_video_jinji = (RelativeLayout) findViewById(R.id.rl_video_jinji);
		rl_video_study = (RelativeLayout) findViewById(R.id.rl_video_study);
		rl_video_bisai.setOnClickListener(this);
		rl_video_jinji.setOnClickListener(this);
		rl_video_study.setOnClickListener(this);
	}

	/**
	 * type must be non-null; a value other than "jieshuo", "jinji" or "bisai" adds nothing. For
	 * example addItem(n, b, t, "jinji") goes to clist_video_jinji.
	 */
	public static void addItem(String name, String bitmap, String tag,
			String type) {
		if (type.equals("jieshuo")) {
			clist_video_jieshuo.addItem(name, bitmap, tag);
		} else if (type.equals("jinji")) {
			clist_video_jinji.addItem(name, bitmap, tag);
		} else if (type.equals("bisai")) {
			clist_video_bisai.addItem(name, bitmap, tag);
		}
	}

	@Override
	protected void onPause() {
		// The StatService pause and resume calls bracket each time the screen is visible so the
		// statistics session is timed.
		StatService.onPause(this);// 统计
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);// 统计
		super.onResume();
	}

	/** 视频分类监听事件 **/
	public void onClick(View v) {
		// Each panel passes its own resource id, turned into a decimal string, as the SKIP
		// argument; clicks from any other id do nothing.
		switch (v.getId()) {
		case R.id.rl_video_study:
			// 入学指导按钮
			presenter.SelectAction(VideoTypeActivity.this,
					ActionNo.SKIP,
					String.valueOf(R.id.rl_video_study));
			break;
		case R.id.rl_video_jinji:
			// 预防解剖
			presenter.SelectAction(VideoTypeActivity.this,
					ActionNo.SKIP,
					String.valueOf(R.id.rl_video_jinji));
			break;
		case R.id.rl_video_bisai:
			// 技能比赛
			presenter.SelectAction(VideoTypeActivity.this,
					ActionNo.SKIP,
					String.valueOf(R.id.rl_video_bisai));

			break;
		}

	}
}
