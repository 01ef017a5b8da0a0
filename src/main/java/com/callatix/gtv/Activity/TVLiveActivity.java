/*
 * Shows a TV programme list for today or for a picked date. onCreate starts a worker thread that
 * runs the presenter's NETWORK action with "0" and posts 1 on success or 2 on failure to handler
 * h. h switches between the loading view and the list and attaches the adapter. Rows live in the
 * static list, filled through the public static addItem; TVAdapter reads the same maps. Picking a
 * date calls presenter.getDate and reloads with "1", guarded by num so only the first callback
 * reloads. Tapping a row with isSelect 0 starts the Galmevel player, and isSelect 1 shows a toast.
 */
package com.callatix.gtv.Activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.DateString;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.types.SDKConf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TV界面
 */
public class TVLiveActivity extends BaseActivity
{

	private LayoutInflater mInflater;// 获取系统服务
	private TextView tvDate = null;// 当前日期文本框
	private TextView tvWeek = null;// 星期文本框
	private LinearLayout selectDate = null;// 实现选择日期
	private LinearLayout ll_jiazai = null;// 加载动画
	private LinearLayout ll_tv_icon = null;// 实现图标
	DateString date = null;
	private int id = 0;
	private boolean isLook = true;// TV标记看这一天与看今天之间的区别
	private Presenter presenter = null;
	TVAdapter adapter;
	/**
	 * Static and replaced by init each time the activity is created, so addItem before init would
	 * find list null.
	 */
	static ListView list_tvlive = null;
	static List<Map<String, Object>> list = null;
	/**
	 * Rows whose isSelect equals this value get the highlight colour and live icon in getView.
	 */
	private static int ISSELECT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvlive);
		init();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Argument "0" is the initial load and the date picker passes "1"; any
					// exception becomes message 2.
					presenter.SelectAction(TVLiveActivity.this, ActionNo.NETWORK, 0+"");
					h.sendEmptyMessage(1);
				} catch (Exception e)
				{
					h.sendEmptyMessage(2);
				}
			}

		}.start();
	}

	private Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Each success re-attaches the adapter to the same list reference, which refreshes the
			// rows.
			case 1:
				ll_jiazai.setVisibility(View.GONE);
				list_tvlive.setVisibility(View.VISIBLE);
				setMyAdapter();
				break;
			case 2:
				ll_jiazai.setVisibility(View.GONE);
				showNotNet();
				break;
			// Shows the loading view; it falls through into default, which only breaks.
			case 4:
				ll_jiazai.setVisibility(View.VISIBLE);
				list_tvlive.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume()
	{
		Log.e("----->","执行了TV的onResume");
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		Log.e("----->","执行了TV的onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		Log.e("----->","执行了TV的onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.e("----->","执行了TV的onDestroy");
		super.onDestroy();
	}

	/**
	 * 添加列表项
	 */
	public static void addItem(String time, String name, int isSelect)
	{
		// These keys are the ones read by getView and the item click, and isSelect is boxed as an
		// Integer, which the click handler casts back.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tv_live_time", time);
		map.put("tv_live_name", name);
		map.put("isSelect", isSelect);
		list.add(map);
	}

	/**
	 * 初始化界面
	 */
	private void init()
	{
		id = 0;
		isLook = true;
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.LIVE, title, nav);
		date = new DateString();
		tvDate = (TextView) findViewById(R.id.tv_tvlive_title_time);
		tvWeek = (TextView) findViewById(R.id.tv_tvlive_title_week);
		selectDate = (LinearLayout) findViewById(R.id.ll_tvlive_title);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		ll_tv_icon = (LinearLayout) findViewById(R.id.ll_tv_icon);

		// 设置日期和星期的值
		tvDate.setText(date.getStringDate());
		tvWeek.setText(date.getStringWeek());

		// 网络请求部分
		presenter = Presenter.sharePresenter();
		list_tvlive = (ListView) findViewById(R.id.listview_tvlive);

		list = new ArrayList<Map<String, Object>>();
		// 设置数据
		adapter = new TVAdapter();
		// Obtained after the adapter is created, but getView only runs once the adapter is
		// attached later.
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll_tv_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SDKConf conf = new SDKConf();
				conf.mAppToken = "YOUR_GALMEVEL_APP_TOKEN";
				conf.mShowFavIconInVODPlayView = true;
				conf.mLanguage = "zh";
				GalmevelEnvironment.setUp(getApplicationContext(), conf);
				GalmevelEnvironment.startPlay(TVLiveActivity.this, "ZXZCVXVM");
			}
		});
		selectDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reset each time the picker opens, so the first onDateSet of that dialog reloads
				// and later callbacks from it are ignored.
				num = 0;
				new DatePickerDialog(TVLiveActivity.this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								isLook = true;
								// DatePicker months are 0-based, so monthOfYear 2 becomes 3 for
								// the presenter and the title.
								presenter.getDate(year, monthOfYear + 1,
										dayOfMonth);
								tvDate.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
								tvWeek.setText("星期"
										+ getWeek(year + "-" + (monthOfYear + 1)
												+ "-" + dayOfMonth));
								new Thread()
								{
									@Override
									public void run()
									{
										isLook = false;
										num++;
										Log.e("----->", "num is what" + num);
										// 只有第一次回调才重新加载
										if (num == 1)
										{
											// Cleared here, before the day's rows are added, not
											// by message 4, which may run after them.
											list.clear();
											h.sendEmptyMessage(4);
											presenter.SelectAction(
													TVLiveActivity.this, ActionNo.NETWORK, 1
															+ "");
											h.sendEmptyMessage(1);
										}
									};
								}.start();
							}
						}, date.getYear(), date.getMonth() - 1, date.getDay())
						.show();
			}
		});
		list_tvlive.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Only 0 and 1 are handled; any other isSelect value does nothing.
				int isSelect = (Integer) list.get(position).get("isSelect");
				if (isSelect == 0)
				{
					// setUp runs with the same configuration before every startPlay.
					SDKConf conf = new SDKConf();
					conf.mAppToken = "YOUR_GALMEVEL_APP_TOKEN";
					conf.mShowFavIconInVODPlayView = true;
					conf.mLanguage = "zh";
					GalmevelEnvironment.setUp(getApplicationContext(), conf);
					GalmevelEnvironment.startPlay(TVLiveActivity.this, "ZXZCVXVM");
				} else if (isSelect == 1)
				{
					Toast.makeText(TVLiveActivity.this, "无法播放此时间段电视",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 节目列表适配器
	class TVAdapter extends BaseAdapter
	{
		/**
		 * Null until getList is called; setMyAdapter always calls getList before setAdapter, so
		 * getCount has a list.
		 */
		List<Map<String, Object>> listAdapter;
		public TVAdapter()
		{
		}
		public void getList(List<Map<String, Object>> listAdapter)
		{
			this.listAdapter = listAdapter;
		}

		@Override
		public int getCount()
		{
			return listAdapter.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listAdapter.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, ignoring convertView; rows not matching
			// ISSELECT keep the layout's default colour and icon.
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(
					R.layout.listitem_tvlive, null);
			TextView tv_live_time = (TextView) layout
					.findViewById(R.id.tv_live_time);
			TextView tv_live_name = (TextView) layout
					.findViewById(R.id.tv_live_name);
			ImageView img_live = (ImageView) layout.findViewById(R.id.img_live);
			// Parsed via toString, so both Integer and numeric String values work.
			int isSelect = Integer.parseInt(listAdapter.get(position)
					.get("isSelect").toString());
			if (isSelect == ISSELECT)
			{
				tv_live_time.setTextColor(getResources().getColor(
						R.color.tvlive_selectd_color));
				tv_live_name.setTextColor(getResources().getColor(
						R.color.tvlive_selectd_color));
				img_live.setImageResource(R.drawable.zhibo_zhengzaizhibo_icon);
			}
			tv_live_time.setText(listAdapter.get(position).get("tv_live_time")
					.toString());
			tv_live_name.setText(listAdapter.get(position).get("tv_live_name")
					.toString());
			return layout;
		}
	}

	/**
	 * 设置列表适配器
	 */
	public void setMyAdapter()
	{
		adapter.getList(list);
		list_tvlive.setAdapter(adapter);
	}

	/**
	 * Shared by the picker click listener and the worker threads it starts.
	 */
	private int num = 0;

	/**
	 * 根据给定的String字符串返回对应星期几
	 * 
	 * @param pTime
	 *            String时间
	 * @return 对应的星期几
	 */
	private String getWeek(String pTime)
	{

		String Week = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try
		{
			c.setTime(format.parse(pTime));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			Week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
		{
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
		{
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
		{
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
		{
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			Week += "六";
		}
		return Week;
	}

}
