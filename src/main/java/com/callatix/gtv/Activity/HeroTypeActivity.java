package com.callatix.gtv.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.CycleListWidget;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

/**
 * @ClassName: HeroTypeActivity
 * @Description: 英雄分类界面
 * */
public class HeroTypeActivity extends BaseActivity {
	/**
	 * Static so the static addItem can reach it. It refers to the widget of the most recently
	 * created instance.
	 */
	private static CycleListWidget heroType = null;
	/** The thread of the latest request: only it adds to the list, and only its reply shows it. */
	private static Thread loader = null;
	RadioGroup heroTypeGroup = null;
	
	private RadioButton heroAll = null;
	private RadioButton heroOutdoor = null;
	private RadioButton heroTopAlone = null;
	private RadioButton heroCentreAlone = null;
	private RadioButton heroADC = null;
	private RadioButton heroAssist = null;

	private LinearLayout ll_jiazai = null;
	
	private EditText editText = null;
	
	private Presenter presenter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero_type);
		init();
	}
	
	private void init() {
		presenter = Presenter.sharePresenter();
		
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.HEROTYPE, title, nav);
		editText = (EditText) findViewById(R.id.editText1);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		heroType = (CycleListWidget) findViewById(R.id.clist_hero_type);
		heroTypeGroup = (RadioGroup) findViewById(R.id.hero_type_radio);
		
		heroAll = (RadioButton) findViewById(R.id.radio_hero_all);
		heroOutdoor = (RadioButton) findViewById(R.id.radio_hero_outdoor);
		heroTopAlone = (RadioButton) findViewById(R.id.radio_hero_topalone);
		heroCentreAlone = (RadioButton) findViewById(R.id.radio_hero_centrelone);
		heroADC = (RadioButton) findViewById(R.id.radio_hero_adc);
		heroAssist = (RadioButton) findViewById(R.id.radio_hero_assist);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's action (no key event) and a hardware Enter key-down each start
				// one search. Returning false leaves the default editor handling in place.
				if(event==null||event.getAction()==KeyEvent.ACTION_DOWN){
					doWork(v.getText().toString());
				}
				return false;
			}
		});
		
		heroTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The category codes are not in button order: all "0", top "1", centre "2",
				// outdoor "3", adc "4", assist "5".
				switch (checkedId) {
				case R.id.radio_hero_all:
					heroAll.setChecked(true);
					doWork("0");
					break;
				case R.id.radio_hero_outdoor:
					heroOutdoor.setChecked(true);
					doWork("3");
					break;
				case R.id.radio_hero_topalone:
					heroTopAlone.setChecked(true);
					doWork("1");
					break;
				case R.id.radio_hero_centrelone:
					heroCentreAlone.setChecked(true);
					doWork("2");
					break;
				case R.id.radio_hero_adc:
					heroADC.setChecked(true);
					doWork("4");
					break;
				case R.id.radio_hero_assist:
					heroAssist.setChecked(true);
					doWork("5");
					break;
				}
			}
		});
		
		// The initial load uses the same code as the "all" button.
		doWork("0");
	}
	
	
	/**
	 * 0 shows the filled list, 1 reports no network, 2 shows the loading view.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != loader) {
					break;
				}
				ll_jiazai.setVisibility(LinearLayout.GONE);
				heroType.setVisibility(CycleListWidget.VISIBLE);
				
				heroType.setAdapter();
				heroType.notifyUI();
				break;
			case 1:
				showNotNet();
				break;
			case 2:
				ll_jiazai.setVisibility(LinearLayout.VISIBLE);
				heroType.setVisibility(CycleListWidget.GONE);
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	/**
	 * Adds to the list of whichever instance last ran init, from the latest request's thread only.
	 */
	public static synchronized void addItem(String name,String bitmap,String heroId){
		if (Thread.currentThread() == loader) {
			heroType.addItem(name, bitmap, heroId);
		}
	}

	/**
	 * @Function: doWork
	 * @Description: 这是发送请求的方法
	 * @return: void
	 * */
	private void doWork(final String what) {
		// Switches to the loading view and empties the list on the main thread before the request
		// starts, so this request's items begin from an empty list; an earlier request still
		// running adds no more items.
		handler.sendEmptyMessage(2);
		// The request runs off the main thread. Message 0 is sent only after SelectAction returns,
		// and any exception sends 1 instead.
		Thread thread = new Thread() {
			public void run() {
				try {
					presenter.SelectAction(HeroTypeActivity.
							this, ActionNo.NETWORK, what);
					handler.obtainMessage(0, this).sendToTarget();
				} catch (Exception e) {
					Log.e("----->", e.toString());
					handler.sendEmptyMessage(1);
				}
			}
		};
		synchronized (HeroTypeActivity.class) {
			heroType.cleanList();
			loader = thread;
		}
		thread.start();

	}
	
}
