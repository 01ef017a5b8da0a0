/*
 * Shows one game's detail page and lets the user open it, open pushed games, or download its APK.
 * onCreate shows a loading panel and starts a worker thread that runs the shared Presenter's
 * NETWORK action, then posts message 0. The handler then fills the views from the static fields
 * that setGameBean stores. A download is queued with DownloadManager and its id is mapped to a
 * file path. While the activity is resumed, a receiver listens for finished downloads, looks up
 * the path by id and starts the package installer on that file.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.GameBean;
import com.callatix.gtv.bean.GamePushBean;
import com.callatix.gtv.bean.RecommendBean;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.RoundAngleImageView;
import com.callatix.gtv.widget.TitleWidget;
import com.callatix.gtv.widget.ViewPagerWidget;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GameCentreActivity extends BaseActivity{
	
	private TitleWidget title;
	private NavigationWidget nav;
	
	private RelativeLayout rl_game_center = null;
	private RelativeLayout ll_game_centre = null;
	private LinearLayout ll_game_download = null;
	private TextView game_centre_context = null;
	private ImageView img_down = null;
	private RoundAngleImageView img_gamecenter = null;
	/**
	 * Expanded/collapsed flag for the description; the rl_game_center branch flips it and sets the
	 * matching line count and arrow.
	 */
	private boolean isOnClick = false; 
	private Presenter presenter = null;
	private ViewPagerWidget viewPager = null;
	
	private LinearLayout ll_jiazai = null;
	
	/**
	 * Static, so the values survive across instances; setGameBean writes them, and the handler and
	 * click listener read them, with null meaning no data yet.
	 */
	private static GameBean gameBean = null;
	private TextView tv_gamecentre_name;
	private TextView tv_gamecentre_versions_detail;
	private static List<RecommendBean> recommendList = null;
	private LinearLayout containerLayout;
	private FinalBitmap mFinalBitmap;
	private static GamePushBean[] pushBeanList;
	RelativeLayout rl_gamepush;
	DownloadCompleteReceiver receiver;
	/**
	 * Filled after enqueue and drained by DownloadCompleteReceiver; an id with no entry here is
	 * ignored on completion.
	 */
	private Map<Long, String> fileNames = new HashMap<Long, String>();// 下载id对应的文件
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; only message 0,
	 * sent by the worker in onCreate, does anything.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A null gameBean is treated as a failed load: both the loading panel and the
				// content are hidden and a toast is shown.
				if(gameBean != null){
					tv_gamecentre_name.setText(gameBean.getName());
					tv_gamecentre_versions_detail.setText(gameBean.getVersion() + "|" + gameBean.getSize() + "|" + gameBean.getLanguage());
					game_centre_context.setText(Html.fromHtml(gameBean.getComment()));
					mFinalBitmap.display(img_gamecenter, gameBean.getSmall_img());
					if(recommendList != null){
						Log.e("----->", "进入了");
						Log.e("----->", "recommendList的长度：" + recommendList.size());
						Log.e("----->", "算完长度了");
						// The pager is filled only when recommendList is non-null; an empty list
						// still reaches addItem.
						viewPager.addItem(recommendList);
						viewPager.setAdapter();
					}
					if(pushBeanList != null && pushBeanList.length>0){
						rl_gamepush.setVisibility(View.VISIBLE);
						String imgUrl;
						// Each push bean gets its own inflated widget_gamepush view, appended to
						// containerLayout; tapping it runs the SKIP action with that bean's game
						// id.
						for(int i=0;i<pushBeanList.length;i++){
							pushBeanList[i].getName();
							imgUrl = pushBeanList[i].getSmall_img();
							// Final per iteration, so each anonymous listener keeps its own id
							// rather than the last one.
							final String gameId = pushBeanList[i].getId_game();
							LinearLayout infoView = (LinearLayout) LayoutInflater.from(GameCentreActivity.this).inflate(R.layout.widget_gamepush, null);
							ImageView item;
							item = (ImageView)infoView.findViewById(R.id.imageView1);
							mFinalBitmap.display(item, imgUrl);
							infoView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									System.out.println("gameId is " + gameId);
									presenter.SelectAction(GameCentreActivity.this, ActionNo.SKIP, gameId);
								}
							});
							containerLayout.addView(infoView);
						}
					}else{
						// With no push items, the push section is hidden and the description may
						// use up to 100 lines.
						game_centre_context.setMaxLines(100);
						rl_gamepush.setVisibility(View.GONE);
					}
					ll_jiazai.setVisibility(View.GONE);
					scrollView1.setVisibility(View.VISIBLE);
				}else{
					ll_jiazai.setVisibility(View.GONE);
					scrollView1.setVisibility(View.GONE);
					Toast.makeText(GameCentreActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_centre);
		init();
		// The network action runs off the UI thread; message 0 is sent once SelectAction returns,
		// whatever the outcome, and the handler decides success from gameBean.
		new Thread(){
			public void run() {
				presenter.SelectAction(GameCentreActivity.this, ActionNo.NETWORK, "0");
				handler.sendEmptyMessage(0);
			};
		}.start();
		
	}
	private ScrollView scrollView1 = null;
	private void init(){
		title = (TitleWidget)findViewById(R.id.myTitle);
		nav = (NavigationWidget)findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.GAMECENTRE, title, nav);
		viewPager = (ViewPagerWidget) findViewById(R.id.viewPager);
		receiver = new DownloadCompleteReceiver();
		containerLayout = (LinearLayout) findViewById(R.id.ll_gamepush);
		rl_gamepush = (RelativeLayout) findViewById(R.id.rl_gamepush);
		mFinalBitmap = FinalBitmap.create(this);
		// Images loaded by FinalBitmap are cached on disk under the app's save path.
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath()); // 设置缓存目录
		
		presenter = Presenter.sharePresenter();
		isOnClick = false;
		rl_game_center = (RelativeLayout)findViewById(R.id.rl_game_center);
		ll_game_centre = (RelativeLayout)findViewById(R.id.ll_game_centre);
		ll_game_download = (LinearLayout)findViewById(R.id.ll_game_download);
		
		img_down = (ImageView)findViewById(R.id.img_down);
		img_gamecenter = (RoundAngleImageView)findViewById(R.id.img_gamecenter);
		game_centre_context = (TextView)findViewById(R.id.game_centre_context);
		
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		
		tv_gamecentre_name = (TextView)findViewById(R.id.tv_gamecentre_name);
		tv_gamecentre_versions_detail = (TextView)findViewById(R.id.tv_gamecentre_versions_detail);
		
		ll_game_centre.setOnClickListener(new gameCentreOnClick(this));
		ll_game_download.setOnClickListener(new gameCentreOnClick(this));
		// Starting state: loading panel shown, content hidden, until message 0 arrives.
		ll_jiazai.setVisibility(View.VISIBLE);
		scrollView1.setVisibility(View.GONE);
		game_centre_context.setMaxLines(100);
		img_down.setVisibility(View.GONE);
	}
	
	/**
	 * One listener type shared by several views; onClick dispatches on the clicked view's id.
	 */
	class gameCentreOnClick implements View.OnClickListener{
		
		Context context;
		Intent intent;
		public gameCentreOnClick(Context context){
			this.context = context;
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_game_centre:
				if(gameBean != null){
					presenter.SelectAction(GameCentreActivity.this, ActionNo.SKIP, gameBean.getId_game());
				}else{
					Toast.makeText(context, "等待网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_game_center:
				// When false, expands to 100 lines with an up arrow; when true, collapses to 6
				// lines with a down arrow.
				if(isOnClick == false){
					img_down.setImageResource(R.drawable.jiantou_up);
					game_centre_context.setMaxLines(100);
					isOnClick = true;
				}else{
					img_down.setImageResource(R.drawable.jiantou_down);
					game_centre_context.setMaxLines(6);
					isOnClick = false;
				}
				break;
			case R.id.ll_game_download:
				String url = gameBean.getDownload();
				String name = gameBean.getName();
				boolean isHas = false;
				// ResConstant.AppUrl holds every URL already queued; a case-insensitive match only
				// shows a "downloading" toast, so repeated taps enqueue one download.
				for (String urlString : ResConstant.AppUrl) {
					if(url.equalsIgnoreCase(urlString)){
						Toast.makeText(GameCentreActivity.this, name+"正在下载", Toast.LENGTH_SHORT).show();
						isHas = true;
						break;
					}
				}
				if(!isHas){
					// The URL is recorded before enqueueing, so a second tap during this download
					// is caught by the loop above.
					ResConstant.AppUrl.add(url);
					StatService.onEvent(context, "downloadGame", "下载游戏：" + name, 1);
					DownloadManager downloadManager = (DownloadManager) GameCentreActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);  
			          
			        Uri uri = Uri.parse(url);  
			        DownloadManager.Request request = new DownloadManager.Request(uri);  
			        //设置允许使用的网络类型，开启手机流量下载时移动网络和wifi都可以，否则只用wifi
			        request.setAllowedNetworkTypes(CommonUtil.getDownloadNetworkTypes(((GTVApplication) getApplication()).isSettingDownload()));  
			        Toast.makeText(context, "正在下载:"+name , Toast.LENGTH_SHORT).show();
			        // The file lands in the public Downloads directory as the game name plus
			        // ".apk".
			        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name+".apk");  
			        //将下载请求放入队列  
			        fileNames.put(downloadManager.enqueue(request), CommonUtil.getRootFilePath() + Environment.DIRECTORY_DOWNLOADS + "/" + name + ".apk");	  
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Replaces all three shared values at once; any of them may be null, and the handler checks
	 * each before use.
	 */
	public static void setGameBean(List<RecommendBean> recommend,GameBean bean,GamePushBean[] pushBeans){
		gameBean = bean;
		recommendList = recommend;
		pushBeanList = pushBeans;
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		// Registered only while resumed; a download that finishes while paused is not handled, and
		// its fileNames entry stays.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		// init always creates the receiver, so it is non-null here once onCreate has run.
		if (receiver != null) {	
			unregisterReceiver(receiver);  
		}
		super.onPause();
	}

	class DownloadCompleteReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){  
            	// Defaults to -1 when the extra is missing, which never matches a key stored from
            	// enqueue.
            	long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);    	  
                try {
                	//打开文件
                	if (fileNames.containsKey(downId)) {
                		// remove returns the stored path and drops the entry, so each download is
                		// opened at most once.
                		File file = new File(fileNames.remove(downId));
                		openFile(file);  
                	}
                	
				} catch (Exception e) {
					// Any failure to open the file is only logged; the broadcast is not retried.
					Log.e("----->", "打开文件出错了");
				}
            }  
        }          
    }  
	
	private void openFile(File file) {  
		 Log.e("OpenFile", file.getName());  
		 Intent intent = new Intent();  
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		 intent.setAction(Intent.ACTION_VIEW);  
		 Uri uri = Uri.fromFile(file);  
		 intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		 startActivity(intent);  
    }  
}
