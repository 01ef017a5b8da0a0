/*
 * Shows a grid of titled images whose taps are routed through the shared Presenter. Callers fill
 * the widget's list with addItem, call setAdapter once to bind it to the GridView through
 * MySimpleAdapter, and call notifyUI after later changes. Each item is a map with the keys "img",
 * "name" and "HeroId". Only "img" and "name" are drawn; "HeroId" is kept for the click handler.
 * The host Context picks the layout and also decides whether a tap sends the item's HeroId or only
 * its position.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.callatix.gtv.Activity.CompereTypeActivity;
import com.callatix.gtv.Activity.HeroTypeActivity;
import com.callatix.gtv.Activity.ItemTypeActivity;
import com.callatix.gtv.Activity.VideoTypeActivity;
import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CycleListWidget extends RelativeLayout {
	private Context context = null;
	private GridView gv_wight = null;
	private List<Map<String, Object>> list = null;
	private Presenter presenter = null;
	private MySimpleAdapter MyAdapter = null;
	private Intent activityIntent = null; 
	public CycleListWidget(Context context) {
		super(context);
	}

	public CycleListWidget(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		// A VideoTypeActivity host gets the stretch variant of the layout; every other host gets
		// the plain one, and both must contain gv_widget.
		if(c instanceof VideoTypeActivity){
			LayoutInflater.from(c).inflate(R.layout.widget_cyclelist_stretch, this, true);
		}
		else
			LayoutInflater.from(c).inflate(R.layout.widget_cyclelist, this, true);
		//具体操作的类
		this.presenter = Presenter.sharePresenter();
		
		// 获取winget中的gridview
		gv_wight = (GridView) findViewById(R.id.gv_widget);

		// 获取list
		list = new ArrayList<Map<String, Object>>();

		// 设置监听器
		gv_wight.setOnItemClickListener(new myOnItemClick(c));
	}
	/**
	 * 
	 * @param name 显示的标题
	 * @param img 显示的图片
	 * @param HeroId 这一项对应的详细信息页面对应的框架的布局类型
	 */
	public void addItem(String name, Bitmap img,int HeroId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img); //设置一个图片
		map.put("name", name); //设置标题
		// The id is boxed as an Integer here, while the String overload stores a String; the click
		// handler appends "" to either, so 7 and "7" both reach the Presenter as "7".
		map.put("HeroId", HeroId); //设置这一项对应的详细信息页面的布局格式类型
		list.add(map);
	}
	
	
	/**
	 * 图片以字符串形式传入
	 * @param name
	 * @param img
	 * @param HeroId
	 */
	public void addItem(String name, String img,String HeroId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img); //设置一个图片
		map.put("name", name); //设置标题
		map.put("HeroId", HeroId); //设置这一项对应的详细信息页面的布局格式类型
		list.add(map);
	}

	/**
	 * Only empties the backing list; the grid keeps showing the old rows until notifyUI is called.
	 */
	public void cleanList() {
		if (list != null && list.size() != 0) {
			list.clear();
		}
	}

	public boolean isListEmety() {
		return list != null ? true : false;
	}

	/**
	 * Requires setAdapter to have run first, because MyAdapter stays null until then.
	 */
	public void notifyUI() {
		MyAdapter.notifyDataSetChanged();
	}

	/**
	 * Each call builds a new adapter over the widget's list, so calling it again after the list
	 * changes also refreshes the grid.
	 */
	public void setAdapter() {
		MyAdapter = new MySimpleAdapter(context, 
				list, R.layout.listitem_cyclewidget,
				new String[] { "img", "name" }, new int[] { 
				R.id.imageView1, R.id.textView1 });

		gv_wight.setAdapter(MyAdapter);

	}

	/**
	 * Non-static inner class, so it reads the outer widget's list and presenter at click time.
	 */
	class myOnItemClick implements AdapterView.OnItemClickListener {

		Context context = null;

		public myOnItemClick(Context c) {
			this.context = c;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// In the four detail activities the item's name goes into the static Presenter.Title
			// and its HeroId is sent with SKIP. Any other host sends the tapped position instead,
			// so a tap on the third cell sends "2".
			if(context instanceof HeroTypeActivity || context instanceof ItemTypeActivity || context instanceof CompereTypeActivity || context instanceof VideoTypeActivity){
				Presenter.Title = list.get(position).get("name").toString();
				presenter.SelectAction(context, ResConstant.ActionNo.SKIP,list.get(position).get("HeroId")+"");
				Log.e("----->", "在CycleListWidget中给Title赋值:"+list.get(position).get("name").toString());
			}
			else		
				presenter.SelectAction(context, ResConstant.ActionNo.SKIP, position+"");
		}
	}
}
