/*
 * Shows a paged list of videos for the category given in the intent's "HeroId" extra, and lets the
 * user play or cache each one. A thread started in onCreate, and an AsyncTask on each load-more,
 * ask the shared presenter for a page. Rows collected in the static newRows through addItem are
 * moved into searchList on the main thread, by messageHandler or onPostExecute, and then shown
 * through MySimpleAdapter. Tapping a row opens a dialog that either starts VideoViewActivity or
 * hands the video to doWork. doWork records the video in the nodownload table and starts an M3U8
 * or MP4 download bean registered in ResConstant.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.DownLoadBigBean;
import com.callatix.gtv.bean.DownLoadMP4Bean;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.M3UParser;
import com.callatix.gtv.widget.MyListViewTwo;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索视频页面
 *
 */
@SuppressLint("HandlerLeak")
public class SearchVideoActivity extends BaseActivity {
	MySimpleAdapter mSimpleAdapter = null;
	MyListViewTwo listSeachVideo = null;
	/**
	 * Page last requested: set from presenter.getPage() in init and raised by one on each
	 * load-more.
	 */
	int pageIndex;
	Presenter presenter;
	/**
	 * Parallel arrays: from[i] is the row-map key bound to view id to[i]. "url" is in every row
	 * but bound to no view.
	 */
	String[] from = null;
	int[] to = null;
	/**
	 * Static, as is newRows, which the static addItem fills; init() swaps in fresh lists on every
	 * onCreate, before any fetch starts.
	 */
	static List<Map<String, Object>> searchList = null;
	/**
	 * Rows addItem takes in off the main thread; the main thread moves them to searchList before
	 * it shows them.
	 */
	static List<Map<String, Object>> newRows = null;
	/**
	 * Category key from the "HeroId" extra; it picks the title and nav in init and is passed to
	 * every SelectAction call.
	 */
	String tag = null;
	DBHelper mHelper = null;
	SQLiteDatabase db = null;
	GTVApplication app;
	/**
	 * Loading view shown until the first fetch answers; messages 0 and 1 hide it, message 2 leaves
	 * it up.
	 */
	LinearLayout ll_jiazai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_video);
		app = (GTVApplication) getApplication();
		init();

		// First fetch runs off the main thread and reports by message: 0 when the presenter
		// returns a list, 1 when it returns null, 2 when it throws.
		new Thread() {
			public void run() {
				try {
					List<?> result = presenter
							.SelectAction(SearchVideoActivity.this, ActionNo.NETWORK, tag);

					if (result != null) {
						messageHandler.sendEmptyMessage(0);
					} else {
						messageHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					messageHandler.sendEmptyMessage(2);
				}

			};
		}.start();
	}

	/**
	 * The image value gets the media host prefix, so bitmap is a path on that host. Keys must
	 * match from, and "url" is read back by the click listener; rows stay hidden in newRows until
	 * the main thread moves them.
	 */
	public static void addItem(String bitmap, String name, String intro,
			String num, String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img_search_video", "http://files.media-host.example/" + bitmap);
		map.put("tv_search_video_name", name);
		map.put("tv_search_video_intro", intro);
		map.put("hotnum", num);
		map.put("url", url);
		newRows.add(map);
	}

	private void setMyAdapter() {
		mSimpleAdapter = new MySimpleAdapter(this, searchList,
				R.layout.listitem_search_video, from, to);
		// A first page of fewer than 9 rows means no further page is expected, so the load-more
		// footer is hidden.
		if (searchList.size() < 9)
			listSeachVideo.hideFootView();
		listSeachVideo.setAdapter(mSimpleAdapter);
	}

	private static String videoFilePath(String name) {
		// Slashes in the name would create subfolders, so they become underscores: "ep/1" gives
		// the root path plus "test/ep_1.mp4". Playback and download use the same path.
		String fileName = name.replace('/', '_').replace('\\', '_');
		return CommonUtil.getRootFilePath() + "test/" + fileName + ".mp4";
	}

	private void init() {
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		mHelper = new DBHelper(this);
		// Writable handle used by the inserts in doWork; it is closed through mHelper in
		// onDestroy.
		db = mHelper.getWritableDatabase();
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		presenter = Presenter.sharePresenter();
		tag = getIntent().getStringExtra("HeroId");
		String titleText=null;
		try {
			Log.e("----->", "在SearchVideoActivity中的StrTitle前");
			titleText = getIntent().getStringExtra("title");
			Log.e("----->", "在SearchVideoActivity中的StrTitle后" + titleText);
		} catch (Exception e) {

		}
		// v1, v2 and v3 choose fixed screens; any other tag uses STARTVIDEO and, if the "title"
		// extra was given, that text as the title.
		if (tag.equals("v1")) {
			setTitleAndNav(ActivityNo.VIDEOTEACH, title, nav);
		} else if (tag.equals("v2")) {
			setTitleAndNav(ActivityNo.VIDEOSIFT, title, nav);
		} else if (tag.equals("v3")) {
			setTitleAndNav(ActivityNo.VIDEORACE, title, nav);
		} else {
			setTitleAndNav(ActivityNo.STARTVIDEO, title, nav);
			if(titleText!=null){
				setTitleStr(title, titleText);
			}
		}

		Log.e("----->", "得到的tag为：" + tag);
		// Both lists are static, so fresh ones here drop rows left by an earlier instance.
		searchList = new ArrayList<Map<String, Object>>();
		newRows = new ArrayList<Map<String, Object>>();
		listSeachVideo = (MyListViewTwo) findViewById(R.id.listview_search_video);

		listSeachVideo.setPullLoadEnable(true);

		from = new String[] { "img_search_video", "tv_search_video_name",
				"tv_search_video_intro", "hotnum" };
		to = new int[] { R.id.img_search_video, R.id.tv_search_name,
				R.id.tv_search_intro, R.id.tv_hot };
		pageIndex = presenter.getPage();

		listSeachVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes searchList directly; any exception in this block is caught
					// and the tap then does nothing.
					final String url = searchList.get(position).get("url").toString();
					final String name = searchList.get(position)
							.get("tv_search_video_name").toString();
					Log.e("----->", url);
					Log.e("----->", name);
					new AlertDialog.Builder(SearchVideoActivity.this)
							.setTitle("视频：" + name)

							.setPositiveButton("在线观看",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											StatService.onEvent(
													SearchVideoActivity.this,
													"seeVideo", "在线观看视频："
															+ name, 1);
											ResConstant.currentVideo.put("url",
													url);
											// M3U8 streams store the plain name in currentVideo,
											// other URLs the local .mp4 path, while the intent
											// always carries the plain name.
											if (url.contains(".m3u8")) {
												ResConstant.currentVideo.put(
														"name", name);
											} else {
												String target = videoFilePath(name);
												ResConstant.currentVideo.put(
														"name", target);
											}
											Intent intent = new Intent(
													SearchVideoActivity.this,
													VideoViewActivity.class);
											intent.putExtra("url", url);
											intent.putExtra("name", name);
											startActivity(intent);
										}
									})
							.setNegativeButton("缓存下载",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Downloads go ahead on wifi, or on mobile data only
											// when app.isSettingDownload() is true; both branches
											// do the same work.
											if (CommonUtil
													.checkwifi(SearchVideoActivity.this)) {
												Log.e("----->", "现在时wifi状态");
												StatService
														.onEvent(
																SearchVideoActivity.this,
																"downloadVideo",
																"下载视频：" + name, 1);
												if (url.contains(".m3u8")) {
													// M3U8 passes the plain name with isM3U8 true so
													// doWork builds its own path; MP4 passes the full
													// target path as the name.
													doWork(url, name, true);
													ResConstant.currentVideo
															.put("name", name);
												} else {

													String target = videoFilePath(name);
													ResConstant.currentVideo
															.put("name",
																	target);
													doWork(url, target, false);
												}
											} else {
												Log.e("----->", "现在没连接wifi");
												if (app.isSettingDownload()) {
													StatService
															.onEvent(
																	SearchVideoActivity.this,
																	"downloadVideo",
																	"下载视频："
																			+ name,
																	1);
													if (url.contains(".m3u8")) {
														doWork(url, name, true);
														ResConstant.currentVideo
																.put("name",
																		name);
													} else {
														String target = videoFilePath(name);
														ResConstant.currentVideo
																.put("name",
																		target);
														doWork(url, target,
																false);
													}
												} else {
													Toast.makeText(
															SearchVideoActivity.this,
															"手机网络下载视频设置为关off状态",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									}).show();

				} catch (Exception e) {

				}

			}
		});
		listSeachVideo.setXListViewListener(new MyListViewTwo.IXListViewListener() {

			@Override
			public void onLoadMore() {

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {

							// Raised before the request so the presenter fetches the next page,
							// e.g. from 1 to 2.
							pageIndex += 1;
							presenter.setPage(pageIndex);
							Log.e("----->", pageIndex + "");
							List<?> result = presenter
									.SelectAction(SearchVideoActivity.this, ActionNo.NETWORK,
											tag);
							// No message is sent on success; onPostExecute moves the new rows to
							// searchList and refreshes them.
							if (result == null) {
								// Message 1 also hides the loading view and shows the no-more-data
								// toast.
								messageHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							messageHandler.sendEmptyMessage(2);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						try {
							// onPostExecute runs on the main thread after doInBackground. If the
							// first fetch has not yet set the adapter, the moved rows wait in
							// searchList and appear when setMyAdapter runs.
							searchList.addAll(newRows);
							newRows.clear();
							if (mSimpleAdapter != null)
								mSimpleAdapter.notifyDataSetChanged();

							listSeachVideo.stopLoadMore();
							// A full page is 10 rows: on page 2 with 15 rows, 15 < 20, so the last
							// page was short and the footer is hidden.
							if (searchList.size() < pageIndex * 10)
								listSeachVideo.hideFootView();

						} catch (Exception e) {

						}
					}
				}.execute();
			}
		});
	}

	@Override
	protected void onStop() {
		// Resets the shared presenter's page so a new screen starts at page 1; pageIndex is not
		// reset, so a later load-more in this instance still sets pageIndex + 1.
		presenter.setPage(1);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closing the helper also ends the db handle that doWork writes through.
		mHelper.close();
		super.onDestroy();
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes come from the fetch in onCreate and from doInBackground in onLoadMore.
			switch (msg.what) {
			case 0:
				searchList.addAll(newRows);
				newRows.clear();
				setMyAdapter();
				ll_jiazai.setVisibility(View.GONE);
				listSeachVideo.setVisibility(View.VISIBLE);
				break;

			case 1:
				ll_jiazai.setVisibility(View.GONE);
				listSeachVideo.setVisibility(View.VISIBLE);
				Toast.makeText(SearchVideoActivity.this, "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			// Unlike 0 and 1, this leaves the loading view and list visibility as they are.
			case 2:
				Toast.makeText(SearchVideoActivity.this, "网络连接出错",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	/**
	 * Queues a download unless url is already in ResConstant.listUrl (queued) or filePath is in
	 * hasDownListUrl (finished). Both checks ignore case, and a match in both lists shows both
	 * toasts.
	 */
	public void doWork(String url, String name, boolean isM3U8) {

		boolean isHas = false;
		// 判断是否在下载列表
		for (String urlString : ResConstant.listUrl) {

			if (url.equalsIgnoreCase(urlString)) {
				isHas = true;
				Toast.makeText(this, "已存在缓存列表", Toast.LENGTH_SHORT).show();
				break;

			}

		}
		String filePath = "";
		if (isM3U8) {
			// For M3U8 the checked path is built from the url under external storage "test/", not
			// from name; for MP4 the name already is the path.
			String filename = M3UParser.formatPathM3U8Name(url);
			filePath = Environment.getExternalStorageDirectory() + "/test/"
					+ filename;
		} else {
			filePath = name;
		}
		// 判断是否已经下载
		Log.e("----->", "在SearchVideoActivity中 FileStr is " + filePath);
		for (String urlString : ResConstant.hasDownListUrl) {

			if (urlString.equalsIgnoreCase(filePath)) {
				isHas = true;
				Toast.makeText(this, "视频已缓存完成", Toast.LENGTH_SHORT).show();
				break;

			}

		}

		// 如果在下载列表中就不提示添加列表

		if (!isHas) {
			Toast.makeText(this, "已加入缓存列表", Toast.LENGTH_SHORT).show();

			// 向数据库中插入数据

			String sql = "INSERT INTO nodownload(name, fileurl)"
					+ "values(?,?)";
			// The row stores name as given: the plain title for M3U8, the full .mp4 path for MP4.
			db.execSQL(sql, new Object[] { name, url });

			if (isM3U8) {
				// url is added to listUrl before the bean starts, so a second tap on the same
				// video finds it; each bean is kept in its map keyed by url.
				ResConstant.listUrl.add(url);
				DownLoadBigBean bean = new DownLoadBigBean(app, this, url, name,
						false);
				Log.e("----->", "M3U8 name is " + name);

				bean.setDownLoad(true);

				bean.downM3U8(url);
				ResConstant.mapTask.put(url, bean);

			} else {
				ResConstant.listUrl.add(url);
				DownLoadMP4Bean mp4Bean = new DownLoadMP4Bean(app, this, url,
						name);
				Log.e("----->", "MP4 name is " + name);
				mp4Bean.startDownLoad();
				ResConstant.mp4Task.put(url, mp4Bean);

			}

		}

	}

}
