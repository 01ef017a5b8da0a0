/*
 * Lists recommended games and lets each row download its APK directly. onCreate calls init, then a
 * worker thread calls the presenter with "0" and posts message 0, and the handler attaches
 * MyAdapter over the static mData list. The static addItem appends rows to that list. A row tap
 * sends its id to the presenter with ActionNo.SKIP. A tap on the row's download area queues a
 * DownloadManager request, and DownloadCompleteReceiverRec opens the finished file while the
 * screen is resumed.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GameRecommendActivity extends BaseActivity {
	/**
	 * Both list and list_game are found from R.id.list_game, so they refer to the same ListView.
	 */
	private ListView list = null;
	private TitleWidget title;
	private NavigationWidget nav;
	private Presenter presenter = null;
	private LinearLayout ll_jiazai = null;
	private ListView list_game = null;
	DownloadCompleteReceiverRec receiver;
	private FinalBitmap mFinalBitmap;
	
	/**
	 * Static so that the static addItem can fill it; init replaces it with an empty list on every
	 * creation.
	 */
	private static List<Map<String, Object>> mData;// 将用这个来添加数据
	
	/**
	 * Maps each DownloadManager id to the absolute APK path, so only downloads started here are
	 * opened.
	 */
	private Map<Long, String> fileNames = new HashMap<Long, String>();// 下载id对应的文件
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 设置参数，成功
				// The adapter reads mData directly, so whatever addItem appended before this
				// message is what the list shows.
				MyAdapter adapter = new MyAdapter(GameRecommendActivity.this);
				list.setAdapter(adapter);
				ll_jiazai.setVisibility(View.GONE);
				list_game.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		init();// 初始化
		// 加载网络数据
		new Thread() {
			// Message 0 is sent after the presenter call returns; the handler then hides the
			// loading layout.
			public void run() {
				presenter.SelectAction(GameRecommendActivity.this,ActionNo.NETWORK, "0");
				messageHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	protected void onStop() {
		Log.e("----->", "进入到了游戏列表的结束阶段");
		// The screen finishes whenever it stops, so coming back to it recreates it and reloads the
		// data.
		finish();
		super.onStop();
	}

	private void init() {
		
		title = (TitleWidget) findViewById(R.id.myTitle);
		nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.GAMEDETAIL, title, nav);
		
		receiver =  new DownloadCompleteReceiverRec();
		list_game = (ListView) findViewById(R.id.list_game);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		mData = new ArrayList<Map<String, Object>>();
		list = (ListView) findViewById(R.id.list_game);
		presenter=Presenter.sharePresenter();
		mFinalBitmap=FinalBitmap.create(this);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped row's "id" value to the presenter as a SKIP action.
				presenter.SelectAction(GameRecommendActivity.this,ActionNo.SKIP, mData.get(position).get(
						"id").toString());
			}
		});
	}

	/**
	 * Row keys here must match those read in getView and in the click handlers: img, title,
	 * company, url and id.
	 */
	public static void addItem(String img, String title, String company,
			String url, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("title", title);
		map.put("company", company);
		map.put("url", url);
		map.put("id", id);
		mData.add(map);
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	private final class ViewHodler {
		private ImageView img_game_listitem;
		private LinearLayout ll_game_list_download;
		private TextView tv_game_item_title;
	}

	/**
	 * listView的适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Count and items come straight from the shared mData list.
		 */
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHodler holder = null;

			// convertView is inflated only when the list has no recycled row to offer; otherwise
			// the tagged holder is reused.
			if (convertView == null) {
				Log.e("----->", position + "");
				holder = new ViewHodler();
				convertView = mInflater.inflate(R.layout.listitem_game, null);
				holder.img_game_listitem = (ImageView) convertView
						.findViewById(R.id.img_game_listitem);
				holder.ll_game_list_download = (LinearLayout) convertView
						.findViewById(R.id.ll_game_list_download);
				holder.tv_game_item_title = (TextView) convertView
						.findViewById(R.id.tv_game_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}

			holder.tv_game_item_title.setText(mData.get(position).get(
					"title").toString());
			// 网络加载图片至ImageView
			mFinalBitmap.display(holder.img_game_listitem, mData.get(position).get(
					"img").toString());
			// A new listener is attached on each bind, so a recycled row downloads the item at its
			// current position.
			holder.ll_game_list_download
					.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// 开始下载
							String name = mData.get(position).get("title")
									.toString();
							String url = mData.get(position).get("url")
									.toString();
							boolean isHas = false;
							// ResConstant.AppUrl is shared with other screens; a URL that is
							// already queued, compared without regard to case, is only reported
							// with a toast.
							for (String urlString : ResConstant.AppUrl) {
								if (url.equalsIgnoreCase(urlString)) {
									Toast.makeText(GameRecommendActivity.this,
											name + "正在下载", Toast.LENGTH_SHORT)
											.show();
									isHas = true;
									break;
								}
							}
							if (!isHas) {
								// Only URLs containing ".apk" are queued, and the URL is recorded
								// in AppUrl first.
								if (url.contains(".apk")) {
									ResConstant.AppUrl.add(url);
									StatService.onEvent(context, "downloadGame", "下载游戏："+name, 1);
									DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
									Uri uri = Uri.parse(url);
									DownloadManager.Request request = new DownloadManager.Request(uri);
									request.setAllowedNetworkTypes(CommonUtil.getDownloadNetworkTypes(((GTVApplication) getApplication()).isSettingDownload()));
									Toast.makeText(context, "正在下载:" + name,
											Toast.LENGTH_SHORT).show();
									// The last path segment of the title plus ".apk" names the
									// file in the public Downloads folder.
									String apkName = new File(name).getName() + ".apk";
									request.setDestinationInExternalPublicDir(
											Environment.DIRECTORY_DOWNLOADS, apkName);
									// The enqueue id is the key that the completion receiver later
									// looks up.
									fileNames.put(downloadManager.enqueue(request), CommonUtil.getRootFilePath()
											+ Environment.DIRECTORY_DOWNLOADS + "/" + apkName);
								} else {
									Toast.makeText(context, "下载地址有误",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			return convertView;
		}
	}
	
	/**
	 * The receiver listens only between onResume and onPause.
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
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onPause();
	}
	
	/**
	 * Opens the file with a view intent using the package-archive MIME type.
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		
	}
	
	class DownloadCompleteReceiverRec extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A missing id extra gives -1, which matches no entry.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				try {
					if (fileNames.containsKey(downId)) {
						// remove means each completed download is opened at most once; an error
						// while opening is only logged.
						openFile(new File(fileNames.remove(downId)));
					}
				} catch (Exception e) {
					Log.e("----->", "打开文件出错了");
				}
			}
		}
	}
}
