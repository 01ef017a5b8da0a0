/*
 * Shows the current hero's strategy entries in a list whose rows expand and collapse on tap.
 * onCreate calls init to build the key and view-id arrays, the empty static list and the view
 * fields, then a worker thread runs the presenter's network action; addItem is the static entry
 * for appending a row map to that list. The worker posts 0 when the action returns non-null and 1
 * otherwise. The main-thread handler then either binds a MySimpleAdapter over the list or shows a
 * "no data" toast.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroStrategyActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private ListView myList = null;
	private String[] from = null;
	private int[] to = null;
	private MySimpleAdapter adapter;
	private static List<Map<String, Object>> list = null;
	private Presenter presenter = null;
	
	private LinearLayout ll_hero_strategy = null;
	private LinearLayout ll_jiazai = null;
	private ImageView img_strategy = null;
	private ImageView img_down = null;
	private TextView tv_hero_strategy_name = null;
	private TextView tv_hero_strategy_time = null;
	private TextView tv_hero_strategy_one = null;
	private TextView tv_hero_strategy_two = null;
	private TextView tv_hero_strategy_three = null;

	private GTVApplication gtvApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero_strategy);
		init();
		myList.setOnItemClickListener(this);
		// gtvApplication is only assigned inside init, so init must run before this line.
		final String heroId = gtvApplication.getHeroId();
		presenter = Presenter.sharePresenter();
		Thread download = new Thread(){
			@Override
			public void run()
			{
				if(presenter.SelectAction(HeroStrategyActivity.this, ActionNo.NETWORK, heroId)!=null)
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			}
		};
		download.start();
	}
	/**
	 * Map keys must match the from array. picId is the arrow drawable, and isVib holds the
	 * expansion state, where "gone" means collapsed.
	 */
	public static void addItem(String bitmap, String name, String time, String strategy1,String isVib, int picId)
	{
		// Requires that init has already created list; each map becomes one row, its keys matching
		// the from array.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img_strategy", bitmap);
		map.put("tv_hero_strategy_name", name);
		map.put("tv_hero_strategy_time", time);
		map.put("tv_hero_strategy_one", strategy1);
		map.put("ll_hero_strategy", isVib);
		map.put("img_down", picId);
		list.add(map);
	}
	
	private void init()
	{
		// from keys and to view ids pair up by index, so both arrays must keep the same order and
		// length.
		from = new String[]
		{
			"img_strategy","tv_hero_strategy_name","tv_hero_strategy_time",
			"tv_hero_strategy_one","ll_hero_strategy","img_down"
		};
		to = new int[]
		{
			R.id.img_strategy,R.id.tv_hero_strategy_name,R.id.tv_hero_strategy_time,
			R.id.tv_hero_strategy_one,R.id.ll_hero_strategy,R.id.img_down
		};

		myList = (ListView)findViewById(R.id.listview_strategy);
        // Static and replaced on every create, so addItem appends to the list of the newest
        // instance.
        list = new ArrayList<Map<String, Object>>();
        
        img_strategy=(ImageView)findViewById(R.id.img_strategy);
        tv_hero_strategy_name=(TextView)findViewById(R.id.tv_hero_strategy_name);
        tv_hero_strategy_time=(TextView)findViewById(R.id.tv_hero_strategy_time);
        tv_hero_strategy_one=(TextView)findViewById(R.id.tv_hero_strategy_one);
        ll_hero_strategy=(LinearLayout)findViewById(R.id.ll_hero_strategy);
        ll_jiazai=(LinearLayout)findViewById(R.id.ll_jiazai);
        gtvApplication = (GTVApplication) getApplication();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String bitmap = list.get(position).get("img_strategy").toString();
		String name = list.get(position).get("tv_hero_strategy_name").toString();
		String time = list.get(position).get("tv_hero_strategy_time").toString();
		String strategy1 = list.get(position).get("tv_hero_strategy_one").toString();
		// A fresh map replaces the row so the adapter sees a changed entry; only the four text
		// values and the toggled state are copied over.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("img_strategy", bitmap);
		map.put("tv_hero_strategy_name", name);
		map.put("tv_hero_strategy_time", time);
		map.put("tv_hero_strategy_one", strategy1);

		// "gone" means collapsed: it becomes "isVib" with an up arrow; any other value, such as
		// "isVib", collapses back to "gone" with a down arrow.
		if(list.get(position).get("ll_hero_strategy").toString().equals("gone"))
		{
			map.put("ll_hero_strategy", "isVib");
		    map.put("img_down", R.drawable.jiantou_up);
		}
		else
		{
			map.put("img_down", R.drawable.jiantou_down);
			map.put("ll_hero_strategy", "gone");
		}
		list.set(position, map);
		// The adapter redraws the row from the replaced map, so the arrow and the section's
		// visibility follow the new values.
		adapter.notifyDataSetChanged();
	}
	
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 0:
				// Built only after the worker's action has returned, so it wraps the list as
				// filled by then.
				adapter = new MySimpleAdapter(HeroStrategyActivity.this, list, R.layout.listitem_hero_strategy, from, to);
		        myList.setAdapter(adapter);
                
                ll_jiazai.setVisibility(View.GONE);
                myList.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				// On failure the list view is not shown; only the loading panel is hidden.
				ll_jiazai.setVisibility(View.GONE);
				Toast.makeText(HeroStrategyActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
