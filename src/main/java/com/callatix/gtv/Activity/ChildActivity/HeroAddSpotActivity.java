/*
 * Shows add-point skill images for the hero whose id the application object holds. onCreate binds
 * the views, builds the two six-view arrays and the bitmap loader, then starts a worker thread
 * that asks the shared presenter to run a network action. The thread only posts 0 (data) or 1 (no
 * data) to handler, which runs on the main thread, reads the presenter's AddSkillBean and fills
 * the views. The level radio group later swaps the six level images from the same bean.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.bean.AddSkillBean;
import com.callatix.gtv.util.FileManager;

import net.tsz.afinal.FinalBitmap;

public class HeroAddSpotActivity extends ChildBaseActivity {

	private ImageView addskill01 = null;
	private ImageView addskill02 = null;
	private ImageView addskill03 = null;
	private ImageView addskill04 = null;
	private ImageView addskill05 = null;
	private ImageView addskill06 = null;
	
	private ImageView callskill01 = null;
	private ImageView callskill02 = null;
	private ImageView callskill03 = null;
	private ImageView callskill04 = null;
	private ImageView callskill05 = null;
	private ImageView callskill06 = null;
	
	private RadioGroup level_radio = null;
	
	private ImageView[] addskills = null;
	private ImageView[] callskills = null;
	
	private AddSkillBean bean = null;
	
	private LinearLayout ll_jiazai;
	private ScrollView scrollView1;

	private GTVApplication gtvApplication;
	
	Presenter presenter = null;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_hero_addspot);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		findView();
		// init must follow findView, because it packs the views found there into the addskills and
		// callskills arrays and attaches the radio listener.
		init();
		// The loader must exist before the handler's success case calls setLevelContent and
		// setExSkill; it caches downloaded images under the app's save path.
		mFinalBitmap = FinalBitmap.create(this);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		gtvApplication = (GTVApplication) getApplication();
		final String heroId = gtvApplication.getHeroId();
		new Thread(){
			@Override
			public void run()
			{
				// Runs off the main thread so the network call does not block the UI; a non-null
				// result is treated as the presenter now holding data.
				if(presenter.SelectAction(HeroAddSpotActivity.this, ActionNo.NETWORK, heroId)!=null)
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

	}
	
	private void findView()
	{
		addskill01 = (ImageView)findViewById(R.id.img_addskill_01);
		addskill02 = (ImageView)findViewById(R.id.img_addskill_02);
		addskill03 = (ImageView)findViewById(R.id.img_addskill_03);
		addskill04 = (ImageView)findViewById(R.id.img_addskill_04);
		addskill05 = (ImageView)findViewById(R.id.img_addskill_05);
		addskill06 = (ImageView)findViewById(R.id.img_addskill_06);
	
		callskill01 = (ImageView)findViewById(R.id.img_callskill_01);
		callskill02 = (ImageView)findViewById(R.id.img_callskill_02);
		callskill03 = (ImageView)findViewById(R.id.img_callskill_03);
		callskill04 = (ImageView)findViewById(R.id.img_callskill_04);
		callskill05 = (ImageView)findViewById(R.id.img_callskill_05);
		callskill06 = (ImageView)findViewById(R.id.img_callskill_06);
		
		level_radio = (RadioGroup)findViewById(R.id.level_radio);
	}
	
	private void init()
	{
		addskills = new ImageView[]
		{
				addskill01,addskill02,addskill03,
				addskill04,addskill05,addskill06		
		};
		
		callskills = new ImageView[]
		{
				callskill01,callskill02,callskill03,
				callskill04,callskill05,callskill06
		};
        
		level_radio.setOnCheckedChangeListener(new levelChangeListener());
		
		presenter = Presenter.sharePresenter();
		ll_jiazai=(LinearLayout)findViewById(R.id.ll_jiazai);
		scrollView1=(ScrollView)findViewById(R.id.scrollView1);
	}
	/**
	 * URL i goes into view i, so the array may hold at most six entries; a null array leaves the
	 * current images unchanged.
	 */
	private void setLevelContent(String [] addSkillMap)
	{
		if(addSkillMap!=null)
		{
			for(int i=0;i<addSkillMap.length;i++)
			{
				mFinalBitmap.display(addskills[i], addSkillMap[i]);
			}
		}
	}
	private void setExSkill(String [] exSkill)
	{
		if(exSkill!=null)
		{
			for(int i=0;i<exSkill.length;i++)
			{
				mFinalBitmap.display(callskills[i], exSkill[i]);
			}
		}
	}
	/**
	 * Picks the low, medium or high image set from bean, which the handler's success case assigns;
	 * any other checked id does nothing.
	 */
	private class levelChangeListener implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch(checkedId)
			{
				case R.id.btn_level_low:
					setLevelContent(bean.getLowSkill());	
					break;
				case R.id.btn_level_medium:
					setLevelContent(bean.getMedSkill());
					break;
				case R.id.btn_level_high:
					setLevelContent(bean.getHeighSkill());
					break;
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so it handles the worker's messages there,
	 * where views may be touched.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 0:
				bean = presenter.getAddSkillBean();
				// The low level is drawn first, then the loading panel is hidden and the scroll
				// view shown.
				setLevelContent(bean.getLowSkill());
				setExSkill(bean.getExSkill());
				ll_jiazai.setVisibility(View.GONE);
				scrollView1.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				// On failure the scroll view stays hidden and only a "no data" toast appears.
				ll_jiazai.setVisibility(View.GONE);
				Toast.makeText(HeroAddSpotActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private FinalBitmap mFinalBitmap;


}
