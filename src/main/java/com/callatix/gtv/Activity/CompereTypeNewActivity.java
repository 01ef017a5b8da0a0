/*
 * Shows hosts in a two-column waterfall built from the static list of url/name/id maps that
 * addItem fills. onCreate runs presenter.SelectAction on a background thread and then posts
 * message 3, so the disk cache, the columns and the first getData all run on the main thread after
 * that call returns. getData turns new list entries into WaterFallCells that hold mHandler, and
 * the handler's case 1 takes such a cell and appends it to the shortest column. Per-column height
 * maps and the screenTop/screenBottom indices drive which cells are recycled or reloaded while
 * scrolling.
 */
package com.callatix.gtv.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.WaterFallItem;
import com.callatix.gtv.widget.LazyScrollView;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;
import com.callatix.gtv.widget.WaterFallCell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CompereTypeNewActivity extends BaseActivity {
	private FinalBitmap mFinalBitmap;
	private LazyScrollView mScrollView;
	private static final int PADDING = 6;
	private static final int COLUMN_COUNT = 2;
	/**
	 * Running pixel height of each column; getMinHeightLL reads it to pick where the next cell
	 * goes.
	 */
	private int[] mColumHeight;
	private int mColumnWidth = 0;
	private int mScrollHeight = 0;
	/**
	 * Count of static-list entries already made into cells, so getData starts after them and
	 * repeated calls add only new entries.
	 */
	private int mPicCount = 0;
	private int mWaterFallRequestCount = 1;
	private LinearLayout mContainer;
	/**
	 * Per column, maps the 1-based cell number to the column height after that cell, i.e. its
	 * bottom edge; cells of padded height 320 and 300 give {1:320, 2:620}.
	 */
	private HashMap<Integer, Integer>[] cellTotalHeight = null;
	private int[] lineCellCount;
	/**
	 * 1-based numbers of the first and last cells treated as on screen per column; screenBottom
	 * stays 0 until the column first grows taller than the display.
	 */
	private int[] screenTop;
	private int[] screenBottom;
	private int scroll_height;
	/**
	 * Shared by all instances; init replaces it with an empty list on each create, and addItem
	 * appends to whichever list init made last.
	 */
	private static List<Map<String, Object>> list = null;
	private Presenter presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compere_type_new);
		init();
		// View setup waits for message 3, so no column exists and no cell is built until
		// SelectAction has returned.
		new Thread() {
			@Override
			public void run() {
				presenter.SelectAction(CompereTypeNewActivity.this, ActionNo.NETWORK, "0");
				mHandler.sendEmptyMessage(3);
			}
		}.start();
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

	@Override
	protected void onStop() {
		Log.e("----->", "主播页面的onStop");
		super.onStop();
	}

	private void init() {
		presenter = Presenter.sharePresenter();
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.ANCHOR, title, nav);
		list = new ArrayList<Map<String, Object>>();

	}

	/**
	 * Must run after initView, since getData reads mColumnWidth and the cells it creates end up in
	 * mContainer's columns.
	 */
	private void initData() {
		cellTotalHeight = new HashMap[COLUMN_COUNT];
		lineCellCount = new int[COLUMN_COUNT];
		screenTop = new int[COLUMN_COUNT];
		screenBottom = new int[COLUMN_COUNT];
		mColumHeight = new int[COLUMN_COUNT];
		for (int i = 0; i < mColumHeight.length; i++) {
			mColumHeight[i] = 0;
		}
		for (int i = 0; i < COLUMN_COUNT; i++) {
			lineCellCount[i] = 0;
			cellTotalHeight[i] = new HashMap<Integer, Integer>();
		}
		getData(mWaterFallRequestCount);
	}

	/**
	 * External storage is used only when mounted; if mounted but not writable, rootPath stays
	 * empty and the cache path becomes "/GTV/Imagefiles/".
	 */
	private void initFinalBitmap() {
		String rootPath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (Environment.getExternalStorageDirectory().canWrite())
				rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
		} else if (Environment.getDownloadCacheDirectory().canWrite()) {
			rootPath = Environment.getDownloadCacheDirectory()
					.getAbsolutePath();
		} else {
			rootPath = Environment.getDataDirectory().getAbsolutePath()
					+ "/data/com.callatix.gtv";
		}
		rootPath = rootPath + "/GTV/Imagefiles/";
		File file = new File(rootPath);
		file.mkdirs();
		mFinalBitmap = FinalBitmap.create(this);
		mFinalBitmap.configDiskCachePath(rootPath);
	}

	private void initView() {
		mContainer = (LinearLayout) findViewById(R.id.like_ll);
		mScrollView = (LazyScrollView) findViewById(R.id.like_sv);
		mScrollView.setScrollListener(new LazyScrollView.ScrollListener() {

			@Override
			public void scrollToBottom() {
				// With no new entries in the static list the loop adds nothing and only the
				// request counter moves.
				getData(mWaterFallRequestCount);

			}

			@Override
			public void onAutoLoad(int l, int t, int oldl, int oldt) {
				scroll_height = mScrollView.getMeasuredHeight();
				// Scrolling down: screenTop advances once t passes the bottom of the current top
				// cell.
				if (t > oldt) {
					for (int j = 0; j < COLUMN_COUNT; j++) {
						LinearLayout column = (LinearLayout) mContainer
								.getChildAt(j);
						if (screenTop[j] < cellTotalHeight[j].size() + 1
								&& t > cellTotalHeight[j].get(screenTop[j])) {

							// With screenTop 3 and t past cell 3's bottom, child index 1 (cell 2)
							// is recycled and screenTop becomes 4, leaving one scrolled-off cell
							// loaded.
							if (screenTop[j] - 2 > 0) {
								View cellView = column
										.getChildAt(screenTop[j] - 2);
								WaterFallCell cell = (WaterFallCell) cellView
										.findViewById(R.id.water_fall_item_cell);
								cell.recycle();
							}
							screenTop[j]++;
						}
						// cellTotalHeight has no key 0, so while screenBottom is 0 the unboxing of
						// the null lookup throws and the catch leaves screenBottom unchanged.
						try {
							// Uses the display height as the view height here, while the upward
							// branch uses the measured scroll view height.
							if (t + mScrollHeight > cellTotalHeight[j]
									.get(screenBottom[j])
									&& screenBottom[j] + 1 <= lineCellCount[j]) {
								screenBottom[j]++;
							}
						} catch (Exception e) {

						}
					}
				} else {
					// Scrolling up: the value stored for cell n-1 is the top edge of cell n, so
					// the top moves back when that edge is below t and the bottom cell is recycled
					// once its top edge is beyond the view.
					for (int j = 0; j < COLUMN_COUNT; j++) {
						LinearLayout column = (LinearLayout) mContainer
								.getChildAt(j);
						if (screenTop[j] > 1
								&& cellTotalHeight[j].get(screenTop[j] - 1) > t) {
							screenTop[j]--;
						}
						if (screenBottom[j] != 0
								&& cellTotalHeight[j].get(screenBottom[j] - 1) > scroll_height
										+ t) {
							View cellView = column
									.getChildAt(screenBottom[j] - 1);
							WaterFallCell cell = (WaterFallCell) cellView
									.findViewById(R.id.water_fall_item_cell);
							cell.recycle();
							screenBottom[j]--;
						}
					}
				}

				// Back at the very top, the first ten children of each column are reloaded
				// regardless of the index bookkeeping.
				if (t == 0) {
					for (int j = 0; j < COLUMN_COUNT; j++) {
						LinearLayout column = (LinearLayout) mContainer
								.getChildAt(j);
						for (int i = 0; i < 10; i++) {
							LinearLayout rl = (LinearLayout) column
									.getChildAt(i);
							if (rl != null) {
								WaterFallCell cell = (WaterFallCell) rl
										.findViewById(R.id.water_fall_item_cell);
								cell.reload();
							}
						}
					}
				}

			}

			@Override
			public void stopScroll(int nowY) {
				// arg1 carries the final offset, though case 2 works only from screenTop and
				// screenBottom.
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = nowY;
				mHandler.sendMessage(msg);
			}

		});

		Display display = getWindowManager().getDefaultDisplay();
		mColumnWidth = display.getWidth() / COLUMN_COUNT;
		mScrollHeight = display.getHeight();
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Column 0 gets padding on every side, column 1 only at top and bottom.
			if (i == 0) {
				ll.setPadding(PADDING, PADDING, PADDING, PADDING);
			} else if (i == 2) {
				ll.setPadding(PADDING, PADDING, PADDING, PADDING);
			} else {
				ll.setPadding(0, PADDING, 0, PADDING);
			}

			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(params);
			mContainer.addView(ll);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj must be a WaterFallCell whose content view is not yet attached; the cell's
			// number is the column's child count after adding, so it is 1-based.
			case 1:
				if (msg.obj != null) {
					WaterFallCell cell = (WaterFallCell) msg.obj;
					int mMinHeightColum = getMinHeightLL();
					cell.setmColumn(mMinHeightColum);
					LinearLayout ll = (LinearLayout) mContainer
							.getChildAt(mMinHeightColum);
					ll.addView(cell.getmContentView());
					cell.setmID(ll.getChildCount());
					// The padding dimension is added twice, for the space above and below the
					// cell.
					mColumHeight[mMinHeightColum] += cell.getmHeight()
							+ getResources().getDimensionPixelSize(
									R.dimen.waterfall_cell_padding)
							+ getResources().getDimensionPixelSize(
									R.dimen.waterfall_cell_padding);
					lineCellCount[mMinHeightColum]++;
					// While the column still fits on screen every cell counts as visible from cell
					// 1; the first cell that overflows fixes screenBottom at its number.
					if (mColumHeight[mMinHeightColum] <= mScrollHeight) {
						screenTop[mMinHeightColum] = 1;
					} else {
						if (screenBottom[mMinHeightColum] == 0) {
							screenBottom[mMinHeightColum] = lineCellCount[mMinHeightColum];
						}
					}
					cellTotalHeight[mMinHeightColum].put(
							lineCellCount[mMinHeightColum],
							mColumHeight[mMinHeightColum]);
					mFinalBitmap.display(cell, cell.getmItem().img);
				}
				break;
			case 2:
				for (int i = 0; i < COLUMN_COUNT; i++) {
					LinearLayout column = (LinearLayout) mContainer
							.getChildAt(i);
					// k runs from screenTop-1 to screenBottom and child k-1 is reloaded only when
					// positive; top 3 and bottom 6 reload child indices 1 to 5.
					for (int k = screenTop[i] - 1; k < screenBottom[i] + 1; k++) {
						if (k - 1 > 0) {
							View cellView = column
									.getChildAt(k - 1);
							WaterFallCell cell = (WaterFallCell) cellView
									.findViewById(R.id.water_fall_item_cell);
							cell.reload();
						}
					}
				}
				break;
			// Order matters: the cache must exist before cells get mFinalBitmap, and columns
			// before initData's cells are placed.
			case 3:
				initFinalBitmap();
				initView();
				initData();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Only a strictly lower height replaces m, so ties go to the lower index and column 0 fills
	 * first when heights are equal.
	 */
	private int getMinHeightLL() {
		int m = 0;
		int length = mColumHeight.length;
		for (int i = 0; i < length; i++) {
			if (mColumHeight[i] < mColumHeight[m]) {
				m = i;
			}
		}
		return m;
	}

	private void getData(int requestCount) {
		List<WaterFallItem> list = new ArrayList<WaterFallItem>();
		// Each call adds the hosts of the static list not yet in the waterfall. url, id and name
		// must be non-null, because toString is called on each.
		for (int i = mPicCount; i < CompereTypeNewActivity.list.size(); i++) {
			WaterFallItem item = new WaterFallItem();
			item.img = CompereTypeNewActivity.list.get(i).get("url").toString();
			// Every item starts with a fixed 300-pixel height and the column width; the cell's own
			// resize decides the height used in layout.
			item.imgheight = 300;
			item.imgwidth = mColumnWidth;
			item.id = CompereTypeNewActivity.list.get(i).get("id").toString();
			item.name = CompereTypeNewActivity.list.get(i).get("name").toString();
			list.add(item);
		}
		AddItem2Container(list);
		mWaterFallRequestCount++;
	}

	@SuppressWarnings("deprecation")
	private void AddItem2Container(List<WaterFallItem> list) {
		LayoutInflater inflater = LayoutInflater.from(CompereTypeNewActivity.this);
		for (WaterFallItem item : list) {
			mPicCount = mPicCount + 1;

			View contentView = inflater.inflate(R.layout.water_fall_item, null);
			WaterFallCell cell = (WaterFallCell) contentView
					.findViewById(R.id.water_fall_item_cell);
			TextView title = (TextView) contentView.findViewById(R.id.zhuchi);
			title.setText(item.getName());
			cell.setmFinalBitmap(mFinalBitmap);
			cell.setmColumnWidth(mColumnWidth);
			cell.setmItem(item);
			cell.setmCount(mPicCount);
			cell.setmContentView(contentView);
			cell.setmHandler(mHandler);
			cell.startResize();
		}
	}

	/**
	 * 把一条Item的数据加入待显示的列表
	 * 
	 * @param url
	 * @param name
	 * @param id
	 */
	public static void addItem(String url, String name, String id) {
		// Keys must match the "url", "id" and "name" lookups in getData, which calls toString on
		// each value.
		Map<String, Object> map = new HashMap<>();
		map.put("url", url);
		map.put("name", name);
		map.put("id", id);
		list.add(map);
	}

}
