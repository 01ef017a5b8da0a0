/*
 * Shows one item's details together with two lists of related items: items it needs to be composed
 * from and items it can be composed into. onCreate binds the views and reads the item's name,
 * note, prices and image URL from the launching Intent. A worker thread then calls
 * presenter.SelectAction with the item id, and addNeedsComposeGoods appends rows to the static
 * lists that the handler and click listeners read. Handler message 0 writes the Intent values into
 * the views, hides each list whose first row has id -1, and attaches adapters. Tapping a row hands
 * its fields to presenter.setItemContent, requests a skip to that row's id, and closes this
 * screen.
 */
package com.callatix.gtv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.MyListViewSc;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ItemDetailActivity extends BaseActivity{
	MyListViewSc needsComposeList = null;
	MyListViewSc canComposeList = null;
	/**
	 * Static so that the static addNeedsComposeGoods can append to them without an instance. init
	 * replaces both lists on every onCreate, which drops rows left by an earlier instance.
	 */
	static List<Map<String, Object>> needsComposeGoods = null;
	static List<Map<String, Object>> canComposeGoods = null;
	TextView tvNote;
	String note;
	/**
	 * Filled from Intent extras in init, but written to the views only when the handler gets
	 * message 0.
	 */
	String ItemSingleMoney, ItemImg, ItemComposeMoney, ItemName;
	/**
	 * composeFrom and composeTo are parallel: the map key at index i is shown in the view id at
	 * index i, for example "tv_goods_detail_needs_compose" goes into
	 * R.id.tv_goods_detail_needs_compose.
	 */
	String[] composeFrom = null;
	int[] composeTo = null;
	Intent intent = null;
	TextView singleMoney = null, composeMoney = null, tvName = null;
	ImageView imgItem = null;
	Presenter presenter = null;
	RelativeLayout ll_compose_title = null;
	LinearLayout ll_can_title = null;
	private FinalBitmap mFinalBitmap;
	private ScrollView scrollview1;
	private LinearLayout ll_jiazai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		init();
		// The fetch runs off the main thread. Views are filled only when uiHandler receives
		// message 0 after SelectAction returns with rows. If SelectAction throws or adds no row
		// (no network), message 1 hides the loading panel and reports the failure.
		new Thread(){
			public void run() {
				try {
					// intent is set in init, so init must run before this thread starts.
					presenter.SelectAction(ItemDetailActivity.this, ActionNo.NETWORK,intent.getStringExtra("ItemId"));
					uiHandler.sendEmptyMessage(needsComposeGoods.isEmpty() ? 1 : 0);
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(1);
				}
			};
		}.start();		
		needsComposeList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Arguments go in the order name, content, composeMoney, image URL, money.
				// position indexes the same list the adapter shows, so a tapped row maps to the
				// row it displays.
				presenter.setItemContent(needsComposeGoods.get(position).get("tv_goods_detail_needs_compose").toString(), 
						needsComposeGoods.get(position).get("content").toString(), 
						needsComposeGoods.get(position).get("composeMoney").toString(), 
						needsComposeGoods.get(position).get("img_goods_detail_needs_compose").toString(), 
						needsComposeGoods.get(position).get("tv_goods_detail_needs_compose_money").toString());
				presenter.SelectAction(ItemDetailActivity.this, ActionNo.SKIP,
						needsComposeGoods.get(position).get("id")+"");
				// finish() removes this screen from the back stack once the skip to the tapped
				// item has been requested.
				finish();
			}
		});
		// Same handling as the needs list, but reads rows from canComposeGoods.
		canComposeList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				presenter.setItemContent(canComposeGoods.get(position).get("tv_goods_detail_needs_compose").toString(), 
						canComposeGoods.get(position).get("content").toString(), 
						canComposeGoods.get(position).get("composeMoney").toString(), 
						canComposeGoods.get(position).get("img_goods_detail_needs_compose").toString(), 
						canComposeGoods.get(position).get("tv_goods_detail_needs_compose_money").toString());
				presenter.SelectAction(ItemDetailActivity.this, ActionNo.SKIP,
						canComposeGoods.get(position).get("id")+"");
				finish();
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);//百度统计停止计算
		super.onPause();
	}


	@Override
	protected void onResume() {
		StatService.onResume(this);//百度统计开始计算
		super.onResume();
	}


	/**
	 * 存放数据
	 * @param isNeed true 装备需要 false装备可以合成
	 */
	public static void addNeedsComposeGoods(int id,String img,String name,
			String money,String composeMoney, String content,boolean isNeed)
	{
		// The image, name and money keys match composeFrom, so the adapter displays them. "id",
		// "content" and "composeMoney" are read only by the click listeners and the handler. For
		// example, a call with id -1 and isNeed true makes the first needs row a marker that hides
		// the needs section.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", id);
		map.put("content", content);
		map.put("composeMoney", composeMoney);
		map.put("img_goods_detail_needs_compose", img);
		map.put("tv_goods_detail_needs_compose", name);	
		map.put("tv_goods_detail_needs_compose_money", money);
		// The target list is null until init has run, so this must only be called after onCreate.
		if(isNeed == true){
			needsComposeGoods.add(map);
		}else{
			canComposeGoods.add(map);
		}
	}

	/**
	 * 初始化各控件
	 */
	private void init() {
		// Images passed to mFinalBitmap.display are cached on disk under FileManager's save path.
		mFinalBitmap = FinalBitmap.create(this);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		scrollview1=((ScrollView)findViewById(R.id.scrollView1));
		ll_jiazai=(LinearLayout) findViewById(R.id.ll_jiazai);
		presenter=Presenter.sharePresenter();
	
		TitleWidget title=(TitleWidget)findViewById(R.id.myTitle);
		NavigationWidget nav=(NavigationWidget)findViewById(R.id.myNav);
		
		setTitleAndNav(ActivityNo.ITEM,title, nav);
		
		// The lists must exist before the worker thread starts, because SelectAction can append to
		// them.
		needsComposeGoods = new ArrayList<Map<String,Object>>();
		canComposeGoods = new ArrayList<Map<String,Object>>();
		needsComposeList = (MyListViewSc)findViewById(R.id.listview_need);
		canComposeList =  (MyListViewSc)findViewById(R.id.listview_can);
		tvNote = (TextView)findViewById(R.id.tv_item_detail_attribute1);
		singleMoney = (TextView)findViewById(R.id.tv_compose_need_money);
		composeMoney = (TextView)findViewById(R.id.tv_item_detail_num);
		ll_compose_title = (RelativeLayout) findViewById(R.id.ll_compose_title);
		ll_can_title = (LinearLayout) findViewById(R.id.ll_can_title);
		tvName = (TextView)findViewById(R.id.tv_item_detail_name);
		imgItem = (ImageView)findViewById(R.id.img_item_detail);
		composeFrom = new String[] {"img_goods_detail_needs_compose",
				"tv_goods_detail_needs_compose", "tv_goods_detail_needs_compose_money"};
		composeTo = new int[] {R.id.img_goods_detail_needs_compose,
				R.id.tv_goods_detail_needs_compose, R.id.tv_goods_detail_needs_compose_money};
		// Read once here. The handler and the worker thread use the cached extras and the intent
		// field rather than reading the extras again.
		intent = getIntent();
		
		
		note = intent.getStringExtra("ItemContent");
		ItemSingleMoney =intent.getStringExtra("ItemSingleMoney");
		ItemImg =intent.getStringExtra("ItemImg");
		ItemComposeMoney =intent.getStringExtra("ItemComposeMoney");
		ItemName =intent.getStringExtra("ItemName");
		
	}
	private Handler uiHandler=new Handler(){
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					tvNote.setText(note);
					singleMoney.setText(ItemSingleMoney);
					composeMoney.setText(ItemComposeMoney);
					tvName.setText(ItemName);
					mFinalBitmap.display(imgItem, ItemImg);
					// Only the first row is checked. It is taken as an id -1 marker meaning the
					// section has no items. The id is stored as an Integer, so it goes through
					// toString and parseInt. get(0) requires the list to have at least one row.
					int needID = Integer.parseInt(needsComposeGoods.get(0).get("id").toString());
					if (needID == -1) {
						ll_compose_title.setVisibility(View.GONE);
						needsComposeList.setVisibility(View.GONE);
					}
					// Same check for the "can compose" section. For example, if this list's first
					// row has id -1, its title and list are hidden while the needs section stays
					// visible.
					int canID = Integer.parseInt(canComposeGoods.get(0).get("id").toString());
					if (canID == -1) {
						ll_can_title.setVisibility(View.GONE);
						canComposeList.setVisibility(View.GONE);
					}
					// Adapters are attached even to hidden lists.
					setAdapter();
					// The loading panel is swapped for the content only after every view has been
					// filled.
					ll_jiazai.setVisibility(View.GONE);
					scrollview1.setVisibility(View.VISIBLE);
					break;
				case 1:
					ll_jiazai.setVisibility(View.GONE);
					showNotNet();
					break;
				default:
					break;
				}
		}
	};
	
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// Both lists share one row layout and the same key-to-view mapping.
		MySimpleAdapter needsAdapter = new MySimpleAdapter(
				this, needsComposeGoods, R.layout.listitem_compose_needs, composeFrom, composeTo) ;
		MySimpleAdapter canAdapter = new MySimpleAdapter(
				this, canComposeGoods, R.layout.listitem_compose_needs, composeFrom, composeTo) ;
		
		needsComposeList.setAdapter(needsAdapter);
		canComposeList.setAdapter(canAdapter);
	}
	
}
