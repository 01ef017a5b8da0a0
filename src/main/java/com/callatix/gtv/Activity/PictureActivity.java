/*
 * Shows picture sets of one category in a list. A radio group switches among category types 1 to
 * 4, and tapping a row passes that entry's id to the shared Presenter as a SKIP action. Loading
 * runs on a background thread that asks the Presenter for a NETWORK action with the type number.
 * It then posts messages to a Handler that toggles a loading panel, builds the adapter or shows an
 * error. The adapter reads the static dataList, so the rows shown are whatever that list holds
 * when message 0 is handled, and the screen starts on type 3.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PictureActivity extends BaseActivity {
	RadioGroup radioPicture =null;
    LinearLayout ll_jiazai =null;
	Presenter presenter= null;
	private ListView list = null;
	private FinalBitmap mFinalBitmap;
	/**
	 * This list is static and shared across instances, and the adapter and item clicks read it
	 * directly. Each row map is read for the keys id, title, img_one, img_two and img_three.
	 */
	public static List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Thumbnail height in pixels, set to a quarter of the screen width, so a 1080 px wide screen
	 * gives 270.
	 */
	int height = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);		
		init();
		doWork(3);
	}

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
	
	private void init(){
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.PICTURE, title, nav);
		height = CommonUtil.getScreenWidth(PictureActivity.this) / 4;
		Log.e("----->", "屏幕四分之一款是："+height);
		list = (ListView)findViewById(R.id.lv_pic_type);
		mFinalBitmap = FinalBitmap.create(this);
		// Thumbnails downloaded by FinalBitmap are cached on disk under FileManager's save path.
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());		
		presenter= Presenter.sharePresenter();
		 ll_jiazai =(LinearLayout)findViewById(R.id.ll_jiazai);
		 radioPicture =(RadioGroup)findViewById(R.id.picture_radio);
		 radioPicture.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice shows the loading panel at once and reloads with type 1 to 4. doWork
				// posts message 1 again from its thread, which repeats the same visibility change.
				switch (checkedId) {
				case R.id.radio_compere:
					h.sendEmptyMessage(1);
					doWork(1);
					break;
				case R.id.radio_scene:
					h.sendEmptyMessage(1);
					doWork(2);
					break;
				case R.id.radio_gamegirl:
					h.sendEmptyMessage(1);
					doWork(3);
					break;
				case R.id.radio_laugh:
					h.sendEmptyMessage(1);
					doWork(4);
					break;
				}
			}
		});	   
		    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes dataList directly, the same way getItem and getItemId
					// use it.
					presenter.SelectAction(PictureActivity.this, ActionNo.SKIP, dataList.get(position).get("id").toString());
				}
			});
	}
	/**
	 * This Handler is created during construction on the main thread, so its messages run there.
	 * Message 0 means data is ready, 1 means loading, 2 means the request threw, and 3 means
	 * nothing to show.
	 */
	private Handler h =new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An exception while building or attaching the adapter becomes message 3, which hides
			// both the panel and the list and shows a toast.
			case 0:try{
				MyAdapter adapter = new MyAdapter(PictureActivity.this);		
				list.setAdapter(adapter);
				ll_jiazai.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					h.sendEmptyMessage(3);
				}
				break;			
			case 1:
				ll_jiazai.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				break;
			case 2:
				// The list's visibility is left as it was, and showNotNet is inherited from
				// BaseActivity.
				ll_jiazai.setVisibility(View.GONE);
				showNotNet();
				break;
			case 3:
				ll_jiazai.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
				Toast.makeText(PictureActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder = null;
			// A row is inflated only when no recycled view is given. The three image heights are
			// fixed here and kept on reuse, since height does not change after init.
			if (convertView == null) {
				holder = new ViewHodler();
				convertView = mInflater.inflate(R.layout.listitem_picture, null);
				holder.tv_one_title = (TextView) convertView.findViewById(R.id.tv_one_title);
				holder.img_one_one = (ImageView) convertView.findViewById(R.id.img_one_one);
				holder.img_one_two = (ImageView) convertView.findViewById(R.id.img_one_two);
				holder.img_one_three = (ImageView) convertView.findViewById(R.id.img_one_three);
				ViewGroup.LayoutParams para = holder.img_one_one.getLayoutParams();
				para.height = height;
				holder.img_one_one.setLayoutParams(para);
				ViewGroup.LayoutParams para2 = holder.img_one_two.getLayoutParams();
				para2.height = height;
				holder.img_one_two.setLayoutParams(para2);
				ViewGroup.LayoutParams para3 = holder.img_one_three.getLayoutParams();
				para3.height = height;
				holder.img_one_three.setLayoutParams(para3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}
			// If a row map lacks a key or holds null there, toString throws. The catch then leaves
			// the later fields as the recycled view last showed them.
			try{
			holder.tv_one_title.setText(dataList.get(position).get("title").toString());
			
			mFinalBitmap.display(holder.img_one_one, dataList.get(position).get("img_one").toString());
			mFinalBitmap.display(holder.img_one_two, dataList.get(position).get("img_two").toString());
			mFinalBitmap.display(holder.img_one_three, dataList.get(position).get("img_three").toString());
			}catch (Exception e) {}
			return convertView;
		}

	}

	private final class ViewHodler {
		private TextView tv_one_title;
		private ImageView img_one_one;
		private ImageView img_one_two;
		private ImageView img_one_three;

	}
	/**
	 * Runs the request off the main thread so the network call does not block the UI.
	 * SelectAction's return value is ignored, so any return without an exception counts as
	 * success.
	 */
	private void doWork(final int type){		
		new Thread(){
			public void run() {
				try{
					// Posted first so the loading panel is visible while the request runs.
					h.sendEmptyMessage(1);
					presenter.SelectAction(PictureActivity.this, ActionNo.NETWORK, type+"");
					h.sendEmptyMessage(0);
				}catch (Exception e) {
					h.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	
}
