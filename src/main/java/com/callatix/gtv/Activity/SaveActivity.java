/*
 * Hosts SavedActivity and SavingActivity as two tabs inside a TabHost, switched by a radio group
 * rather than the tab indicators. Choosing the first button shows tab1 and calls
 * SavedActivity.refresh, and choosing the second shows tab2. init must run first, since it looks
 * up the radio buttons that the end of onCreate checks.
 */
package com.callatix.gtv.Activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.callatix.gtv.Activity.ChildActivity.SavedActivity;
import com.callatix.gtv.Activity.ChildActivity.SavingActivity;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

@SuppressWarnings("deprecation")
public class SaveActivity extends BaseActivity {

	private TabHost tabHost = null;
	private RadioGroup saveRadio = null;
	private RadioButton saved = null;
	private RadioButton saving = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("----->", "首先~运行到了SaveAcitvity中");
		setContentView(R.layout.activity_save);

		// 初始化控件
		init();
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost whose tab content is an Intent needs a LocalActivityManager. dispatchCreate
		// runs before setup so that the child activities receive the saved state.
		LocalActivityManager activityGroup = new LocalActivityManager(this,
				true);
		activityGroup.dispatchCreate(savedInstanceState);
		tabHost.setup(activityGroup);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("已经缓存")
				.setContent(new Intent(this, SavedActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("正在缓存")
				.setContent(new Intent(this, SavingActivity.class)));
		// Checking the matching button keeps the radio group in step with the visible tab. If the
		// button was not already checked, this also fires the listener, which refreshes
		// SavedActivity.
		tabHost.setCurrentTabByTag("tab1");
		if ("tab1".equals(tabHost.getCurrentTabTag())) {
			saved.setChecked(true);
		} else {
			saving.setChecked(true);
		}
	}

	private void init() {
		TitleWidget title = (TitleWidget) SaveActivity.this
				.findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) SaveActivity.this
				.findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.SAVE, title, nav);
		saved = (RadioButton) findViewById(R.id.radio_saved);
		saving = (RadioButton) findViewById(R.id.radio_saving);
		saveRadio = (RadioGroup) findViewById(R.id.save_radio);
		// init looks tabHost up itself because the radio listener uses this field.
		tabHost = (TabHost) findViewById(R.id.tabhost);
		saveRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The setChecked calls here match checkedId, so they do not trigger a second
				// callback.
				switch (checkedId) {
				case R.id.radio_saved:
					tabHost.setCurrentTabByTag("tab1");
					SavedActivity.refresh();
					saved.setChecked(true);
					break;
				case R.id.radio_saving:
					tabHost.setCurrentTabByTag("tab2");
					saving.setChecked(true);
					break;
				}

			}
		});
		// Padding is in pixels: 60 on the left, 80 on the right, and none on the top or bottom.
		saved.setPadding(60, 0, 80, 0);// 距左，距上，距右，距下
		saving.setPadding(60, 0, 80, 0);
	}
}
