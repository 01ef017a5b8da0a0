/*
 * Lists the current hero's skills as rows that expand to show effect, cooldown, range and cost.
 * onCreate resets the static skillList and starts a worker thread that runs the presenter's
 * network action; the static addNewSkill appends rows to that list. The thread then posts 0 both
 * to this handler and to HeroDataActivity's static handler. On the main thread the handler takes
 * the image URL array from the presenter and calls init, which sizes the expand flags to the list
 * and installs FlexListAdapter. Row clicks and arrow clicks both flip a flag in isCurrentItems and
 * refresh the adapter.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.Activity.HeroDataActivity;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.debug.LogOutputDebug;
import com.callatix.gtv.util.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class HeroSkillActivity extends ListActivity implements AdapterView.OnItemClickListener 
{

	private static final String SKILL_IMG = "skill_img"; //图片
	private static final String SKILL_NAME = "skill_name"; //名称
	private static final String SKILL_EFFECT = "skill_effect"; //效果
	private static final String SKILL_CD = "skill_cd"; //cd值
	private static final String SKILL_RANGE = "skill_range"; //影响范围
	private static final String SKILL_CONSUME = "skill_consume"; //魔力消耗
	
	private static final String SKILL_KEY = "skill_key"; //显示关键
	/**
	 * Static so addNewSkill can reach it without an instance; onCreate replaces it with an empty
	 * list each time the screen is created.
	 */
	private static List<Map<String, Object>> skillList = null;
	private LayoutInflater mInflater; 
	/**
	 * One expand flag per row, indexed by list position; true means the detail section is shown.
	 */
	private boolean [] isCurrentItems;
	private static String[] urlArrays=null;
	
	private FlexListAdapter adapter;
	
	private GTVApplication gtvApplication;

	private LinearLayout ll_jiazai;
	private Presenter presenter=null;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaa);
		
		ll_jiazai=(LinearLayout)findViewById(R.id.ll_jiazai);
		
		// Must be set before any FlexLinearLayout is built, because that class inflates its row
		// from this inflater in a field initializer.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		presenter = Presenter.sharePresenter();
		BitmapFactory.decodeResource(getResources(), R.drawable.icon); 
		skillList = new ArrayList<Map<String,Object>>();
		gtvApplication = (GTVApplication) getApplication();
		final String heroId = gtvApplication.getHeroId();
		new Thread(){
			@Override
			public void run()
			{
				presenter.SelectAction(HeroSkillActivity.this, ActionNo.NETWORK, heroId);
				// Messages are sent once SelectAction returns, whatever its result, so init runs
				// even when no skills were added.
				handler.sendEmptyMessage(0);
				HeroDataActivity.handler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	@Override
	protected void onResume() 
	{
		// Repeats the exit check of ChildBaseActivity, since this class extends ListActivity
		// instead of that base.
		super.onResume();
		if (gtvApplication.isNeed2Exit()) 
		{
			LogOutputDebug.d("程序异常终止", "调用方法：ActOccurError.finish()");
			finish();
		}
	}
	/**
	 * @param skillName 技能名称
	 * @param img 图片
	 * @param skillEffect 特效
	 * @param skillCD 冷却
	 * @param skillRange 作用范围
	 * @param skillConsume 魔力消耗
	 */
	public static void addNewSkill(String skillName,Bitmap img,String skillEffect,String skillCD,String skillRange,String skillConsume)
	{
		// SKILL_KEY is stored as the string "true"; the other values go in as given, and
		// setWorkTitleLayout later calls toString on the name and, for expanded rows, on the four
		// detail values.
		Map<String, Object> skill = new HashMap<String, Object>();
		skill.put(SKILL_NAME, skillName);
		skill.put(SKILL_IMG, img);
		skill.put(SKILL_KEY, "true");
		skill.put(SKILL_EFFECT, skillEffect);
		skill.put(SKILL_CD, skillCD);
		skill.put(SKILL_RANGE, skillRange);
		skill.put(SKILL_CONSUME, skillConsume);
		skillList.add(skill);
	}
	
	
	private void init()
	{
		// Java zeroes a new boolean array, so every row starts collapsed; the loop sets the same
		// false again.
		isCurrentItems = new boolean[skillList.size()];
		for(int i=0;i<isCurrentItems.length;i++)
		{
			isCurrentItems[i]=false;
		}
		adapter = new FlexListAdapter(this);
		setListAdapter(adapter);
		getListView().setBackgroundColor(getResources().getColor(R.color.transparent));
		getListView().setCacheColorHint(0);
		getListView().setSelector(R.drawable.work_detail_click_bg);
		getListView().setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row flips its flag, e.g. a collapsed row 2 becomes expanded, and
		// notifyDataSetChanged rebinds the rows with the new flag.
		if(isCurrentItems[position])
		{
			isCurrentItems[position]=false;
		}
		else
		{
			isCurrentItems[position]=true;
		}
		adapter.notifyDataSetChanged();
	}
	
public class FlexLinearLayout extends LinearLayout 
{
	/**
	 * Each instance inflates its own row layout and keeps the child views as fields, so getView
	 * can rebind a recycled row without looking them up again.
	 */
	private LinearLayout layout = (LinearLayout) mInflater.inflate(
			R.layout.activity_hero_skill, null);
	
	private RelativeLayout rl_skill_content = (RelativeLayout) layout.findViewById(R.id.rl_skill_content);
	private RelativeLayout rl_skill_title = (RelativeLayout) layout.findViewById(R.id.rl_skill_title);
	private ImageView img_skill = (ImageView) layout.findViewById(R.id.img_skill);
	private ImageView img_down = (ImageView) layout.findViewById(R.id.img_down);
	private TextView tv_skill_name = (TextView) layout.findViewById(R.id.tv_skill_name);
	private TextView tv_skill_effect = (TextView) layout.findViewById(R.id.tv_skill_effect);
	private TextView tv_skill_cd = (TextView) layout.findViewById(R.id.tv_skill_cd);
	private TextView tv_skill_range = (TextView) layout.findViewById(R.id.tv_skill_range);
	private TextView tv_skill_consume = (TextView) layout.findViewById(R.id.tv_skill_consume);
	
	public FlexLinearLayout(Context context, Map<String, Object> skill,
			int position, boolean isCurrentItem) 
	{
		super(context);
		addView(layout);
		setWorkTitleLayout(skill, position, isCurrentItem);
	}

	private void setWorkTitleLayout(final Map<String, Object> skill,final int position,boolean isCurrentItem) 
	{
		tv_skill_name.setText(skill.get(SKILL_NAME).toString());
		Bitmap skillImg = (Bitmap)skill.get(SKILL_IMG);
		if(skillImg!=null)
		{
			img_skill.setImageBitmap(skillImg);
		}
		img_down.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(isCurrentItems[position])
				{
					isCurrentItems[position]=false;
				}
				else
				{
					isCurrentItems[position]=true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// Detail texts are written only for expanded rows; a collapsed row hides rl_skill_content,
		// so stale text from a recycled row is not visible.
		if(isCurrentItem)
		{
			tv_skill_effect.setText(skill.get(SKILL_EFFECT).toString());
			tv_skill_cd.setText(skill.get(SKILL_CD).toString());
			tv_skill_range.setText(skill.get(SKILL_RANGE).toString());
			tv_skill_consume.setText(skill.get(SKILL_CONSUME).toString());
		}
		img_down.setImageResource(isCurrentItem ? R.drawable.jiantou_up : R.drawable.jiantou_down);
		rl_skill_content.setVisibility(isCurrentItem ? VISIBLE : GONE);
	}
}

class FlexListAdapter extends BaseAdapter	{
  	private boolean mBusy = false;
	/**
	 * The row count is read once when the adapter is built, so skills added to the list afterwards
	 * are not shown until a new adapter is made.
	 */
	int count = HeroSkillActivity.skillList.size();
	private FinalBitmap mFinalBitmap;
	
	public FlexListAdapter(Context context){
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
	}
	public void setFlagBusy(boolean busy){
		this.mBusy = busy;
	}
	@Override
	public int getCount() {
		return count;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FlexLinearLayout view;
		// A freshly built row and a recycled one are both bound with the stored flag.
		if (convertView == null) 
		{
			view = new FlexLinearLayout(HeroSkillActivity.this, HeroSkillActivity.skillList.get(position), position, isCurrentItems[position]);
		}
		else 
		{
			view = (FlexLinearLayout) convertView;
			view.setWorkTitleLayout(HeroSkillActivity.skillList.get(position), position, isCurrentItems[position]);
		}
		
		// URLs are picked cyclically by position, e.g. row 7 with five URLs uses index 2;
		// urlArrays must be set and non-empty before the first row is drawn, and the handler
		// assigns it before calling init.
		final String url = urlArrays[position % urlArrays.length];
		if(!mBusy){
			mFinalBitmap.display(view.img_skill, url);
		}
		else
		{
			mFinalBitmap.display(view.img_skill, url);
		}
		return view;
	}
}

private Handler handler = new Handler()
{
	public void handleMessage(Message msg)
	{
		switch(msg.what){
		case 0:
			ll_jiazai.setVisibility(View.GONE);
			urlArrays = presenter.getArry();
			init();
			break;
		
		}
	}
};

}
