/*
 * Shows one hero's data screen: it reads the hero id from the starting intent, stores it on the
 * application object, and hosts five child activities as tabs of a TabHost driven by a
 * LocalActivityManager. A radio group above the tabs switches between them. Hero base values
 * arrive through the static setBase, which fills the static list. A later message 0 to the static
 * handler copies those values into the hero title widget and replaces the loading panel with the
 * tabs. The activity forwards its pause, resume and destroy events to the hosted tabs.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Activity.ChildActivity.HeroAddSpotActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroSkillActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroStrategyActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroTalentActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroVideoStrategyActivity;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.HeroTitleWidget;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HeroDataActivity extends BaseActivity {
	/**
	 * Static so the static handler can reach it. It, ll_jiazai and heroTitle point to the views of
	 * whichever instance last ran onCreate.
	 */
	private static TabHost tabHost = null;
	private RadioGroup heroRadio = null;
	private RadioButton heroSkill = null;
	private RadioButton heroAddspot = null;
	private RadioButton heroTalent = null;
	private RadioButton heroAdvisability = null;
	private RadioButton heroVideoadVisability = null;
	
	private Presenter presenter = null;
	private Intent intent = null;
	
	private static LinearLayout ll_jiazai = null;
	
	/**
	 * Six values in the fixed order set by setBase: name, attack, spells, health, difficulty,
	 * image. It is null until setBase runs, and onDestroy sets it back to null.
	 */
	public static List list = null;//存放Base的信息
	
	private static HeroTitleWidget heroTitle = null;
	
	private GTVApplication gtvApplication = null;
	
	private FinalBitmap mFinalBitmap = null;
	
	/** Hosts the tabs' activities; they are paused, resumed and destroyed with this screen. */
	private LocalActivityManager activityGroup = null;
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		// Pauses the hosted tab activities before this one, passing whether the screen is
		// finishing.
		activityGroup.dispatchPause(isFinishing());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
		// The tabs are resumed only after this activity itself has resumed.
		activityGroup.dispatchResume();
	}



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero);
		gtvApplication = (GTVApplication) getApplication();
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		
		mFinalBitmap = FinalBitmap.create(this);
		// Images loaded through this FinalBitmap are cached on disk under the app's save-file
		// path.
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());

		intent = getIntent();
		String heroId = intent.getStringExtra("HeroId");
		
		Log.e("----->", heroId+"");
		
		// Runs before the tabs are added below, so the id is already on the application object
		// when the first tab activity is created.
		gtvApplication.setHeroId(heroId);
		
		// Must run before the handler's message 0 is handled, because it assigns the static
		// heroTitle that add writes to.
		init();
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// The true argument runs the manager in single-activity mode.
		activityGroup = new LocalActivityManager(HeroDataActivity.this, true);
        // The manager has to go through dispatchCreate before tabHost.setup(activityGroup), or the
        // TabHost cannot start the tab activities.
        activityGroup.dispatchCreate(savedInstanceState);
        tabHost.setup(activityGroup);
		// The tags tab1 to tab5 must match the ones used by the radio group listener in init.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("英雄技能").
				setContent(new Intent(HeroDataActivity.this, HeroSkillActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("技能加点").
				setContent(new Intent(HeroDataActivity.this, HeroAddSpotActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("符文天赋").
				setContent(new Intent(HeroDataActivity.this, HeroTalentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("英雄攻略").
				setContent(new Intent(HeroDataActivity.this, HeroStrategyActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator("视频攻略").
				setContent(new Intent(HeroDataActivity.this, HeroVideoStrategyActivity.class)));
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(tabChangeListener);
	}
	
	

	/**
	 * Message 0 shows the hero header from the list. Message 1 only hides the loading panel,
	 * leaving the tabs and title as they were.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (list != null) {
					// Positions 1 to 4 hold boxed ints, so toString then parseInt gets the number
					// back. For example, after setBase("A",7,3,5,2,"u"), the title receives attack
					// 7, magic 3, defense 5, difficulty 2.
					add(list.get(0).toString(),Integer.parseInt(list.get(1).toString()), Integer.parseInt(list.get(2).toString()), Integer.parseInt(list.get(3).toString()), Integer.parseInt(list.get(4).toString()), list.get(5).toString());
					
					ll_jiazai.setVisibility(LinearLayout.GONE);
					
					tabHost.setVisibility(TabHost.VISIBLE);
					heroTitle.setVisibility(HeroTitleWidget.VISIBLE);
					
				} else{
					// An empty list is not an error. It falls through to message 1 so the loading
					// panel still goes away.
					handler.sendEmptyMessage(1);
				}
				break;
			case 1:
				ll_jiazai.setVisibility(LinearLayout.GONE);
				
				break;
			}
		}
	};
	
	private void init() {
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.HERODATA,title,nav);
		
		heroTitle = (HeroTitleWidget) findViewById(R.id.herotitle);
		heroRadio = (RadioGroup) findViewById(R.id.hero_radio);
		heroSkill = (RadioButton) findViewById(R.id.radio_skill);
		heroAddspot = (RadioButton) findViewById(R.id.radio_addspot);
		heroTalent = (RadioButton) findViewById(R.id.radio_talent);
		heroAdvisability = (RadioButton) findViewById(R.id.radio_heroadvisability);
		heroVideoadVisability = (RadioButton) findViewById(R.id.radio_videoadvisability);
		presenter = Presenter.sharePresenter();
		
		heroRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button id maps to one tab tag. Re-checking the same button keeps the radio
				// state in step with the shown tab.
				switch (checkedId) {
				case R.id.radio_skill://技能
					tabHost.setCurrentTabByTag("tab1");
					heroSkill.setChecked(true);
					break;
				case R.id.radio_addspot://技能加点
					tabHost.setCurrentTabByTag("tab2");
					heroAddspot.setChecked(true);
					break;
				case R.id.radio_talent://英雄天赋
					tabHost.setCurrentTabByTag("tab3");
					heroTalent.setChecked(true);
					break;
				case R.id.radio_heroadvisability://英雄攻略
					tabHost.setCurrentTabByTag("tab4");
					heroAdvisability.setChecked(true);
					break;
				case R.id.radio_videoadvisability://视频攻略
					tabHost.setCurrentTabByTag("tab5");
					heroVideoadVisability.setChecked(true);
					break;
				}
			}
		});
	}
	
	/**
	 * Replaces the whole list on each call. The two strings are stored as given, and the four ints
	 * are boxed.
	 */
	public static void setBase(String name,int attack,int spells,int health,int difficulty,String heroImg){
		list = new ArrayList();
		list.add(name);
		list.add(attack);
		list.add(spells);
		list.add(health);
		list.add(difficulty);
		list.add(heroImg);
	}
	@SuppressWarnings("unchecked")
	private static void add(String heroName,int attack,int magic,int defense,int difficulty, String heroImg) {
		
		heroTitle.setActtack(attack);
		heroTitle.setMagic(magic);
		heroTitle.setDefense(defense);
		heroTitle.setDifficulty(difficulty);
		heroTitle.setHeroName(heroName);
		heroTitle.setHeroImg(heroImg);
	}
	
	/**
	 * onTabChanged() : Tab发生改变的监听方法
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Only selecting the fifth tab is observed, and it just writes a log line.
			if(tabId.equals("tab5")){
				Log.e("----->", "间听到了");
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Clearing the static list means a later instance's message 0 falls to the not-loaded path
		// instead of showing this hero's values.
		if(list != null){
			list = null;
		}
		// Destroys the hosted tab activities before this one is destroyed.
		activityGroup.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
