/*
 * Host list page: onCreate sets up the title, the navigation and the CycleListWidget, then runs
 * the network request inside a progress dialog callback. Items are added through the static
 * addItem while SelectAction runs. The handler then builds the adapter, refreshes the widget, or
 * reports a network failure.
 */
package com.callatix.gtv.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.ProgressDialogHelper;
import com.callatix.gtv.widget.CycleListWidget;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

public class CompereTypeActivity extends BaseActivity {
	private Presenter presenter = null;
	/**
	 * Static so that the static addItem can reach the widget of the most recently created
	 * instance. It is null until init runs.
	 */
	private static CycleListWidget compereType = null;
	Bitmap bitmap = null;
	
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				compereType.setAdapter();
				// When isListEmety() returns true, message 2 is queued, and notifyUI runs on a
				// later pass of the loop.
				if (compereType.isListEmety()) {
					Log.e("----->", "list不为空");
					h.sendEmptyMessage(2);
				}
				break;
			case 1:
				showNotNet();
				break;
			case 2:
				compereType.notifyUI();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compere_type);
		init();
		doWork();
	}

	@SuppressWarnings({ "unused" })
	public static void addItem(String img, String title, String ID) {
		compereType.addItem(title, img, ID);
	}

	private void init() {
		presenter = Presenter.sharePresenter();
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.ANCHOR, title, nav);
		compereType = (CycleListWidget) findViewById(R.id.clist_compere_type);
	}

	private void doWork() {
		progressDialog.showProgressDialog("加载主持人列表", "正在加载",
				new ProgressDialogHelper.ProgressCallBack() {
					@Override
					public void action() {
						try {
							// The literal "0" is the id argument. Results come back only as
							// messages to h, so widget calls stay in handleMessage.
							presenter.SelectAction(CompereTypeActivity.this, ActionNo.NETWORK,
									"0");
							h.sendEmptyMessage(0);
						} catch (Exception e) {
							h.sendEmptyMessage(1);
						}

					}
				});
	}

}
