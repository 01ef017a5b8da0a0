/*
 * Shows the detail page for one game and lets the user download its APK and then open it. onCreate
 * calls init to wire the views, then a worker thread calls the presenter with the HeroId extra and
 * posts message 0. The handler then reads the static gameBean and broadcastList, which setGameBean
 * stores, and fills in the texts, screenshots and a list of expandable broadcast rows. A tap on
 * the download view queues a DownloadManager request and records its id in fileNames.
 * DownloadCompleteReceiverDet is registered only between onResume and onPause, and it opens the
 * finished file.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.GameBean;
import com.callatix.gtv.bean.GameBroadcastBean;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.MyListViewSc;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GameDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Static, so it is shared by every instance of this screen; setGameBean writes it and the
	 * handler reads it on the main thread.
	 */
	private static GameBean gameBean = null;
	private MyListViewSc lv_game_centre_context;
	private ScrollView scrollView1;
	private RelativeLayout rl_game_center = null;
	
	private LinearLayout ll_jiazai;//加载数据而布局
	private Intent intent;
	private FinalBitmap mFinalBitmap;
	
	private LinearLayout img_down;
	private ImageView img_one;//游戏详情里的图片
	private ImageView img_two;
	private ImageView img_three;
	private ImageView img_four;
	private ImageView img_gameinfo;
	String id;
	/**
	 * Holds the four screenshot views in order, so that index i matches entry i of getSet_img().
	 */
	private ImageView[] imgList;
	/**
	 * Maps each id returned by DownloadManager.enqueue to the absolute path of its file, so the
	 * completion receiver can ignore downloads this screen did not start.
	 */
	private Map<Long, String> fileNames = new HashMap<Long, String>();// 下载id对应的文件
	
	private TextView tv_gamecentre_name;
	private TextView tv_gamecentre_versions_detail;
	private TextView tv_game_detail_type;
	private TextView tv_game_detail_language;
	private TextView tv_game_detail_company;
	private TitleWidget title;
	private NavigationWidget nav;
	/**
	 * 广播内容对应的数据
	 */
	MySimpleAdapter adapter;
	/**
	 * Backing rows for MySimpleAdapter, keyed by the names in from; addItem appends to it and
	 * onItemClick replaces entries in place.
	 */
	private List<Map<String, Object>> list = null;
	private String[] from = null;
	private int[] to = null;
	private Presenter presenter;
	private TextView tv_game_detail_sysm;
	/**
	 * Runs on the main thread because it is created there, so the UI work for message 0 is allowed
	 * here even though the worker thread sends the message.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (gameBean != null) {
					// 设置游戏详情界面的内容
					tv_gamecentre_name.setText(gameBean.getName());
					// Version, size and language are joined with "|" into one line.
					tv_gamecentre_versions_detail.setText(gameBean.getVersion() + "|" + gameBean.getSize() + "|" + gameBean.getLanguage());
					tv_game_detail_type.setText(gameBean.getType());
					tv_game_detail_language.setText(gameBean.getLanguage());
					tv_game_detail_sysm.setText(gameBean.getSystem());
					tv_game_detail_company.setText(gameBean.getAuthor());
					mFinalBitmap.display(img_gameinfo, gameBean.getSmall_img());
					// Shows screenshots only up to the number the bean supplies; with 2 URLs,
					// slots 0 and 1 load their images and slots 2 and 3 are hidden by the next
					// loop.
					String[] icon = gameBean.getSet_img();
					int num = icon.length;
					for (int i = 0; i < num; i++) {
						mFinalBitmap.display(imgList[i], icon[i]);
					}
					for (int i = num; i < imgList.length; i++) {
						imgList[i].setVisibility(View.GONE);
					}
					// Every broadcast starts collapsed ("gone") with the down arrow; onItemClick
					// toggles these two values.
					for (int i = 0; i < broadcastList.size(); i++) {
						GameBroadcastBean gb = broadcastList.get(i);
						addItem(gb.getTitle(), gb.getDatetime(), gb.getContent(), "gone", R.drawable.jiantou_down);
					}
					// The adapter is created only after list is filled, so onItemClick must not
					// run before this message has been handled.
					adapter = new MySimpleAdapter(GameDetailActivity.this, list, R.layout.listitem_game_broadcast, from, to);
					lv_game_centre_context.setAdapter(adapter);
					
					// Swaps the loading layout for the content, reversing the visibility that init
					// set up.
					ll_jiazai.setVisibility(View.GONE);
					
					scrollView1.setVisibility(View.VISIBLE);
					
				} else {
					ll_jiazai.setVisibility(View.GONE);
					Toast.makeText(GameDetailActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	DownloadCompleteReceiverDet receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_game_detail);
		init();
		
		// The presenter call runs off the main thread; message 0 is sent after it returns, whether
		// or not it produced a bean.
		new Thread() {
			public void run() {
				presenter.SelectAction( GameDetailActivity.this,ActionNo.NETWORK, id);
				messageHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		
		title = (TitleWidget) findViewById(R.id.myTitle);
		nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.GAMEDETAIL, title, nav);
		
		receiver = new DownloadCompleteReceiverDet();
		
		// from and to are parallel arrays: each map key in from is bound to the view id at the
		// same index in to.
		from = new String[] { "title", "datetime", "content", "ll_hero_strategy", "img_down" };
		to = new int[] { R.id.tv_hero_strategy_name, R.id.tv_hero_strategy_time, R.id.tv_hero_strategy_one, R.id.ll_hero_strategy, R.id.img_down };
		list = new ArrayList<Map<String, Object>>();
		lv_game_centre_context = (MyListViewSc) findViewById(R.id.lv_game_centre_context);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		ll_jiazai=(LinearLayout) findViewById(R.id.ll_jiazai);
		mFinalBitmap = FinalBitmap.create(this);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		imgList = new ImageView[4];
		intent = getIntent();
		// The game id arrives in the "HeroId" extra and is what the worker thread passes to the
		// presenter.
		id = intent.getStringExtra("HeroId");
		presenter=Presenter.sharePresenter();
		rl_game_center = (RelativeLayout) findViewById(R.id.rl_game_center);
		
		img_down = (LinearLayout) findViewById(R.id.img_down);
		img_one = (ImageView) findViewById(R.id.img_one);
		img_two = (ImageView) findViewById(R.id.img_two);
		img_three = (ImageView) findViewById(R.id.img_three);
		img_four = (ImageView) findViewById(R.id.img_four);
		img_gameinfo = (ImageView) findViewById(R.id.img_gameinfo);
		imgList[0] = img_one;
		imgList[1] = img_two;
		imgList[2] = img_three;
		imgList[3] = img_four;
		
		tv_gamecentre_name = (TextView) findViewById(R.id.tv_gamecentre_name);
		tv_gamecentre_versions_detail = (TextView) findViewById(R.id.tv_gamecentre_versions_detail);
		tv_game_detail_type = (TextView) findViewById(R.id.tv_game_detail_type);
		tv_game_detail_language = (TextView) findViewById(R.id.tv_game_detail_language);
		tv_game_detail_sysm = (TextView) findViewById(R.id.tv_game_detail_sysm);
		tv_game_detail_company = (TextView) findViewById(R.id.tv_game_detail_company);
		//设置初始布局, 是现实转圈还是listView
		ll_jiazai.setVisibility(View.VISIBLE);
		// Hides the content until message 0 arrives, so half-filled views are never shown.
		scrollView1.setVisibility(View.GONE);
		//按屏幕宽度设置图片宽度
		int width=(CommonUtil.getScreenWidth(this)/2)-10;
		// Each screenshot is sized to half the screen width minus 10 px; on a 1080 px screen that
		// gives 530 px.
		for(int i=0;i<imgList.length;i++){
			ViewGroup.LayoutParams para = imgList[i].getLayoutParams();
			para.width=width;
			imgList[i].setLayoutParams(para);
		}		
		//设置监听
		img_down.setOnClickListener(new MyGameDetailOnClick(this));
		img_one.setOnClickListener(new MyGameDetailOnClick(this));
		img_two.setOnClickListener(new MyGameDetailOnClick(this));
		img_three.setOnClickListener(new MyGameDetailOnClick(this));
		img_four.setOnClickListener(new MyGameDetailOnClick(this));
		
		lv_game_centre_context.setOnItemClickListener(this);
	}
	
	/**
	 * Stores the data in static fields that the handler reads; these values must be set before
	 * message 0 is handled or the "no data" branch runs.
	 */
	public static void setGameBean(GameBean gameBean, List<GameBroadcastBean> broadcastList) {
		GameDetailActivity.gameBean = gameBean;
		GameDetailActivity.broadcastList=broadcastList;
	}
	
	static List<GameBroadcastBean> broadcastList = null;

	/**
	 * 游戏详情的监听
	 * 
	 */
	class MyGameDetailOnClick implements View.OnClickListener {

		/**
		 * One listener instance is created per view, each holding its own viewer intent whose
		 * "url" extra is overwritten on every click.
		 */
		Context context;
		
		Intent intent;
		public MyGameDetailOnClick(Context context) {
			this.context = context;
			intent = new Intent(GameDetailActivity.this, PictureSingleActivity.class);
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_down:
				// 下载文件
				if (gameBean != null) {
					String url = gameBean.getDownload();
					String name = gameBean.getName();
					// ResConstant.AppUrl is shared across screens, so a URL that is already
					// queued, compared without regard to case, only shows a toast and is not
					// queued again.
					boolean isHas = false;
					for (String urlString : ResConstant.AppUrl) {
						if (url.equalsIgnoreCase(urlString)) {
							Toast.makeText(GameDetailActivity.this, name + "正在下载", Toast.LENGTH_SHORT).show();
							isHas = true;
							break;
						}
					}
					if (!isHas) {
						// Only URLs containing ".apk" are queued, and the URL is recorded in
						// AppUrl before the request is built.
						if (url.contains(".apk")) {
							ResConstant.AppUrl.add(url);
							StatService.onEvent(context, "downloadGame", "下载游戏："+name, 1);
							DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							Uri uri = Uri.parse(url);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							// The allowed network types come from the application's download
							// setting through CommonUtil.
							request.setAllowedNetworkTypes(CommonUtil.getDownloadNetworkTypes(((GTVApplication) getApplication()).isSettingDownload()));
							Toast.makeText(context, "正在下载:" + name, Toast.LENGTH_SHORT).show();
							// File.getName keeps only the last path segment of the game name, so
							// "a/b" becomes "b.apk".
							String apkName = new File(name).getName() + ".apk";
							request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
							// The recorded path is built from CommonUtil.getRootFilePath plus the
							// public Downloads folder and apkName, to match the destination set
							// above.
							fileNames.put(downloadManager.enqueue(request), CommonUtil.getRootFilePath()+ Environment.DIRECTORY_DOWNLOADS + "/" + apkName);
						} else {
							Toast.makeText(context, "下载地址有误", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// Each thumbnail opens PictureSingleActivity with the screenshot URL at the same
			// index.
			case R.id.img_one:// 查看大图
				if (gameBean != null) {
					intent.putExtra("url", gameBean.getSet_img()[0]);
					startActivity(intent);
				}
				break;
			case R.id.img_two:// 查看大图
				if (gameBean != null) {
					intent.putExtra("url", gameBean.getSet_img()[1]);
					startActivity(intent);
				}
				break;
			case R.id.img_three:// 查看大图
				if (gameBean != null) {
					intent.putExtra("url", gameBean.getSet_img()[2]);
					startActivity(intent);
				}
				break;
			case R.id.img_four:// 查看大图
				if (gameBean != null) {
					intent.putExtra("url", gameBean.getSet_img()[3]);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Appends one row map whose keys match from; isVib is the body visibility value and picId is
	 * the arrow drawable.
	 */
	public void addItem(String title, String datetime, String strategy1, String isVib, int picId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("datetime", datetime);
		map.put("content", strategy1);
		map.put("ll_hero_strategy", isVib);
		map.put("img_down", picId);
		list.add(map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds a new map rather than editing the old one, copying the text fields and flipping
		// only the state fields.
		String title, datetime, strategy1;
		title = list.get(position).get("title").toString();
		datetime = list.get(position).get("datetime").toString();
		strategy1 = list.get(position).get("content").toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("datetime", datetime);
		map.put("content", strategy1);
		// Toggle example: a row holding "gone" with the down arrow becomes "isVib" with the up
		// arrow, and tapping it again reverses that.
		if (list.get(position).get("ll_hero_strategy").toString().equals("gone")) {
			map.put("ll_hero_strategy", "isVib");
			map.put("img_down", R.drawable.jiantou_up);
		} else {
			map.put("img_down", R.drawable.jiantou_down);
			map.put("ll_hero_strategy", "gone");
		}
		// Replaces the row at the same position and refreshes the adapter so the expanded or
		// collapsed state is redrawn.
		list.set(position, map);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Completion broadcasts are received only while the screen is resumed, because onPause
	 * unregisters the receiver.
	 */
	@Override
	protected void onResume() {
		// 下载完成后，打开文件
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onPause();
	}
	
	/**
	 * Launches a view intent for the file with the Android package-archive MIME type; NEW_TASK is
	 * added to the intent's flags.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);

	}
		
	/**
	 * Handles ACTION_DOWNLOAD_COMPLETE broadcasts by looking up the download id in fileNames.
	 */
	class DownloadCompleteReceiverDet extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// If the extra is missing, -1 is used, which never matches a key in fileNames.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				try {
					if (fileNames.containsKey(downId)) {
						// remove both fetches and drops the entry, so each download opens its file
						// only once; an exception from opening shows a toast.
						openFile(new File(fileNames.remove(downId)));
					}
				} catch (Exception e) {
					Toast.makeText(GameDetailActivity.this, "打开文件出错了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
