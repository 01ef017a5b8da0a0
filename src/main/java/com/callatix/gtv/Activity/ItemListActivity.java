/*
 * Shows the items that match a query as a table whose first row is a header. onCreate takes the
 * "HeroId" extra as the first query and calls doWork, and the search box calls doWork again with
 * its text. doWork runs the handler's reset step at once, then a worker thread calls
 * presenter.SelectAction. addListItem appends rows to the static itemRows, which the handler then
 * hands to FlexListAdapter. FlexLinearLayout draws each row: position 0 is styled as the header,
 * and the other rows alternate two background colors. Tapping any row except the header passes its
 * fields to presenter.setItemContent and requests a skip to its id.
 */
package com.callatix.gtv.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ItemListActivity extends BaseActivity {
	private LinearLayout ll_jiazai;
	private EditText editText;
	/**
	 * Static so that addListItem can append without an instance. After each reset, index 0 holds
	 * the header row from addTitle, so data rows start at index 1.
	 */
	private static List<Map<String, Object>> itemRows;
	Intent intent;
	private String ItemType;
	/**
	 * Assigned in FlexListAdapter.getView. FlexLinearLayout's field initializers inflate with it,
	 * so a row can only be built after getView has set it.
	 */
	private LayoutInflater mInflater;
	ListView list = null;
	private FlexListAdapter flexListAdapter;
	private FinalBitmap mFinalBitmap;
	private Presenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);
		init();
		doWork(ItemType);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);// 百度统计停止计算
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);// 百度统计开始计算
		super.onResume();
	}

	/**
	 * Appends after the header and any earlier rows. add() reads "img_item", "tv_item_name",
	 * "tv_compose_num" and "tv_total_num" with toString, so these must not be null. "id" and
	 * "note" are read only by the click listener. The image URL is stored under "img_item" from
	 * the attribute1 argument.
	 */
	public static void addListItem(int itemID, String note, String attribute1, String itemName, String composeNum,
			String totalNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img_item", attribute1);
		map.put("id", itemID);
		map.put("note", note);
		map.put("tv_item_name", itemName);
		map.put("tv_compose_num", composeNum);
		map.put("tv_total_num", totalNum);
		itemRows.add(map);
	}

	private void init() {// 初始化控件
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);

		setTitleAndNav(ActivityNo.ITEM, title, nav);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		editText = (EditText) findViewById(R.id.editText1);
		intent = getIntent();

		ItemType = intent.getStringExtra("HeroId");
		// Must exist before addTitle, which appends the header to it.
		itemRows = new ArrayList<Map<String, Object>>();
		list = (ListView) findViewById(R.id.list);
		presenter = Presenter.sharePresenter();
		addTitle();
		// The adapter's constructor also creates the activity's mFinalBitmap with its disk cache,
		// and add() relies on it to load row images.
		flexListAdapter = new FlexListAdapter(this);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's action (no key event) and a hardware Enter key-down each start
				// one search. Returning false leaves default handling in place.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					doWork(v.getText().toString());
				}
				return false;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The header at position 0 has no "id" or "note" keys, so calling toString on them
				// would fail. It is skipped.
				if (pos != 0) {
					presenter.setItemContent(itemRows.get(pos).get("tv_item_name").toString(),
							itemRows.get(pos).get("note").toString(),
							itemRows.get(pos).get("tv_compose_num").toString(),
							itemRows.get(pos).get("img_item").toString(),
							itemRows.get(pos).get("tv_total_num").toString());
					presenter.SelectAction(ItemListActivity.this, ActionNo.SKIP, itemRows.get(pos).get("id") + "");
				}
			}
		});
	}

	/**
	 * 根据条件查找装备列表
	 * 
	 * @param text
	 */
	private void doWork(final String text) {
		// Message 0 is handled at once: it clears the rows, re-adds the header and shows the
		// loading panel. The thread then sends 1 on success or 2 on any exception.
		uiHandler.dispatchMessage(uiHandler.obtainMessage(0));
		new Thread() {
			public void run() {
				try {
					presenter.SelectAction(ItemListActivity.this, ActionNo.NETWORK, text);
					uiHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing before addTitle keeps the header at index 0 for the new results.
				itemRows.clear();
				addTitle();
				ll_jiazai.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				break;
			case 1:
				ll_jiazai.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				// getList stores a reference to itemRows itself, so a later clear also changes the
				// adapter's data.
				flexListAdapter.getList(itemRows);
				list.setAdapter(flexListAdapter);
				break;
			case 2:
				ll_jiazai.setVisibility(View.GONE);
				Toast.makeText(ItemListActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				ll_jiazai.setVisibility(View.GONE);
				Toast.makeText(ItemListActivity.this, "无查询结果", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void addTitle() {// 添加标题
		Map<String, Object> map = new HashMap<String, Object>();
		// A null image URL here is never passed to add(), because position 0 always takes the
		// header branch.
		map.put("img_item", null);
		map.put("tv_item_name", "名称");
		map.put("tv_compose_num", "合成价");
		map.put("tv_total_num", "总价");
		itemRows.add(map);
	}

	class FlexListAdapter extends BaseAdapter {

		private boolean mBusy = false;
		List<Map<String, Object>> listAdapter;

		public FlexListAdapter(Context context) {
			mFinalBitmap = FinalBitmap.create(context);
			mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public void getList(List<Map<String, Object>> rows) {
			listAdapter = rows;
		}

		@Override
		public int getCount() {
			return listAdapter.size();
		}

		@Override
		public Object getItem(int pos) {
			return listAdapter.get(pos);
		}

		@Override
		public long getItemId(int id) {
			// The position is used as the row id.
			return id;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FlexLinearLayout view;
			// A recycled view is reused only at position 7. At every other position a new
			// FlexLinearLayout is inflated and the recycled view is ignored.
			if (v != null && pos == 7) {
				view = (FlexLinearLayout) v;
				view.setWorkTitleLayout(listAdapter.get(pos), pos);
			} else {
				view = new FlexLinearLayout(ItemListActivity.this, listAdapter.get(pos), pos);
			}
			return view;
		}
	}

	public class FlexLinearLayout extends LinearLayout {

		/**
		 * Colors are ARGB with full alpha: a lighter gray for even data rows, a darker one for odd
		 * rows, and the darkest for the header.
		 */
		public static final int NOSIMPCOLOR = 0xff505050;
		public static final int SIMPCOLOR = 0xff3C3C3C;
		public static final int TITLECOLOR = 0xff2C2C2C;

		/**
		 * Inflated during field initialization, before the constructor body runs, using the
		 * inflater that getView has just set.
		 */
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.listitem_item, null);
		private LinearLayout ll_goods = (LinearLayout) layout.findViewById(R.id.ll_goods);
		private TextView tv_goods_item_name = (TextView) layout.findViewById(R.id.tv_item_item_name);
		private ImageView img_goods_item = (ImageView) layout.findViewById(R.id.img_item_item);
		private ImageView img_gold = (ImageView) layout.findViewById(R.id.img_gold);
		private ImageView img_gold2 = (ImageView) layout.findViewById(R.id.img_gold2);
		private TextView tv_goods_compose_num = (TextView) layout.findViewById(R.id.tv_item_compose_num);
		private TextView tv_goods_total_num = (TextView) layout.findViewById(R.id.tv_item_total_num);

		public FlexLinearLayout(Context context, Map<String, Object> row, int position) {
			super(context);
			setWorkTitleLayout(row, position);
			addView(layout);
		}

		public void setWorkTitleLayout(Map<String, Object> row, int position) {
			Log.e("------>", position + "");
			// The header uses white 17sp text and hides the gold icons. The item image is set to
			// INVISIBLE rather than GONE, so it still takes up its space.
			if (position == 0) {
				ll_goods.setBackgroundColor(TITLECOLOR);
				tv_goods_item_name.setTextColor(0xFFFFFFFF);
				tv_goods_item_name.setTextSize(17);
				tv_goods_compose_num.setTextColor(0xFFFFFFFF);
				tv_goods_compose_num.setTextSize(17);
				tv_goods_total_num.setTextColor(0xFFFFFFFF);
				tv_goods_total_num.setTextSize(17);
				img_goods_item.setVisibility(View.INVISIBLE);
				img_gold.setVisibility(View.GONE);
				img_gold2.setVisibility(View.GONE);
			} else if (position % 2 == 0 && position != 0) {
				ll_goods.setBackgroundColor(NOSIMPCOLOR);
				add(row);
			} else {
				ll_goods.setBackgroundColor(SIMPCOLOR);
				add(row);
			}
		}

		public void add(Map<String, Object> row) {
			// Expects all four keys to be present and non-null. The icons a recycled header row
			// hid are shown again.
			img_goods_item.setVisibility(View.VISIBLE);
			img_gold.setVisibility(View.VISIBLE);
			img_gold2.setVisibility(View.VISIBLE);
			// Loaded through the activity's mFinalBitmap, which the adapter's constructor set up.
			mFinalBitmap.display(img_goods_item, row.get("img_item").toString());
			tv_goods_item_name.setText(row.get("tv_item_name").toString());
			tv_goods_compose_num.setText(row.get("tv_compose_num").toString());
			tv_goods_total_num.setText(row.get("tv_total_num").toString());
		}
	}
}
