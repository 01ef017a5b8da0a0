/*
 * Lets the user switch three boolean settings, clear cached data, and check for and download a
 * newer APK. The switches start from GTVApplication in init and live in the three boolean fields
 * while the screen is open. onDestroy writes them to the "setting" table and back to
 * GTVApplication. The upgrade click reads the versionUpdate table and runs the presenter's NETWORK
 * action on a worker thread, then posts message 0 to handler h, which offers a DownloadManager
 * download built from the static versionBean. Each download id is mapped to its file path in
 * fileNames, and DownloadCompleteReceiver opens the finished file as a package install.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.bean.VersionBean;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.debug.LogOutputDebug;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity
{
	/**
	 * Static, and read only by the update dialog's confirm button; while it is null, confirming
	 * does nothing.
	 */
	public static VersionBean versionBean;
	/**
	 * Working copies of the three switches: clicks change them, and they are saved only in
	 * onDestroy, so a change is lost if the screen is never destroyed.
	 */
	boolean isSent = false;
	boolean isSave = false;
	boolean isDownload = false;
	ImageView img_set_sent = null;
	ImageView img_set_save = null;
	ImageView img_set_download = null;
	/**
	 * Key is the id returned by enqueue, value the absolute APK path; an entry is removed when the
	 * receiver handles it, so each download gives at most one install prompt.
	 */
	private Map<Long, String> fileNames = new HashMap<Long, String>();// 下载id对应的下载完成存放的地址
	private AlertDialog alertDialog;// 弹出Dialog
	TitleWidget myTitle = null;
	Presenter presenter;
	RelativeLayout rl_set_clean = null;
	RelativeLayout rl_set_upgrade = null;
	/**
	 * Opened writable in init and closed in onDestroy; the clear-cache dialog also writes through
	 * db, so it must stay open for the whole screen life.
	 */
	DBHelper mHelper = null;
	SQLiteDatabase db = null;
	private ProgressDialog progressDialog;
	DownloadCompleteReceiver receiver;// 下载完成之后执行的方法
	GTVApplication gtvApplication = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init()
	{
		// The application object holds the current values, so the switches start from what the
		// last destroyed instance wrote back.
		gtvApplication = (GTVApplication) getApplication();
		presenter = Presenter.sharePresenter();
		isSent = gtvApplication.isSettingSent();
		isSave = gtvApplication.isSettingSaveSent();
		isDownload = gtvApplication.isSettingDownload();
		// 创建数据库
		mHelper = new DBHelper(SettingActivity.this);
		db = mHelper.getWritableDatabase();
		// Created once; onResume registers it and onPause unregisters it, so it only hears
		// completions while the screen is in the foreground.
		receiver = new DownloadCompleteReceiver();
		// 此处初始化这两个组件，按照标准格式进行初始化 但是不需要在此处进行监听器的初始化
		TitleWidget title = (TitleWidget) findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.SETTING, title, nav);// 必须执行的函数
		// 此处根据保存的设置判断这三个状态
		img_set_sent = (ImageView) findViewById(R.id.img_set_sent);
		img_set_save = (ImageView) findViewById(R.id.img_set_save);
		img_set_download = (ImageView) findViewById(R.id.img_set_download);
		rl_set_clean = (RelativeLayout) findViewById(R.id.rl_set_clean);
		rl_set_upgrade = (RelativeLayout) findViewById(R.id.rl_set_upgrade);
		img_set_sent.setOnClickListener(new SettingOnClickListener(this));
		img_set_save.setOnClickListener(new SettingOnClickListener(this));
		img_set_download.setOnClickListener(new SettingOnClickListener(this));
		rl_set_clean.setOnClickListener(new SettingOnClickListener(this));
		rl_set_upgrade.setOnClickListener(new SettingOnClickListener(this));
		// Each icon's drawable mirrors its boolean, and the click listener keeps the pair in step
		// afterwards.
		if(isSent){
			img_set_sent.setImageResource(R.drawable.on);
		}else{
			img_set_sent.setImageResource(R.drawable.off);
		}
		if(isSave){
			img_set_save.setImageResource(R.drawable.on);
		}else{
			img_set_save.setImageResource(R.drawable.off);
		}
		if(isDownload){
			img_set_download.setImageResource(R.drawable.on);
		}else{
			img_set_download.setImageResource(R.drawable.off);
		}
	}

	@Override
	protected void onDestroy()
	{
		// 此处用于更新数据库
		ContentValues sentValues = new ContentValues();
		// The boolean is stored as the text "true" or "false" in the row whose setstate matches;
		// update only changes existing rows, so a missing row is not created.
		sentValues.put("setvalue",isSent+"");
		String sentWhere = "setstate='Sent'";
		db.update("setting", sentValues, sentWhere, null);
		// The application copy is set as well, so other screens see the value without reading the
		// table again.
		gtvApplication.setSettingSent(isSent);
		ContentValues saveValues= new ContentValues();
		saveValues.put("setvalue",isSave+"");
		String saveWhere = "setstate='SaveSent'";
		db.update("setting", saveValues, saveWhere, null);
		gtvApplication.setSettingSaveSent(isSave);
		ContentValues downloadValues= new ContentValues();
		downloadValues.put("setvalue",isDownload+"");
		String downloadWhere = "setstate='Download'";
		db.update("setting", downloadValues, downloadWhere, null);
		gtvApplication.setSettingDownload(isDownload);
		// The updates above run before this close, because they use the same connection.
		if (db != null)
		{
			db.close();
			db = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		// 注册广播接收者
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// 取消广播
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
		super.onPause();
	}
	/**
	 * Built during activity construction on the main thread, so handleMessage runs where dialogs
	 * may be shown; message 0 comes from the upgrade worker thread.
	 */
	Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// 检查更新期间界面已关闭，不再弹出对话框
				if (isFinishing())
				{
					break;
				}
				progressDialog.dismiss();
				msg.obj.toString();
				Log.e("----->", "the  ver is "+CommonUtil.getVersionCode(SettingActivity.this));
				Log.e("----->", "the  web is "+ResConstant.softwareVersion);
				/**
				 * 已经是最新版本
				 */
				if (CommonUtil.getVersionCode(SettingActivity.this).equals(ResConstant.softwareVersion))
				{
					new AlertDialog.Builder(SettingActivity.this)
							.setTitle("暂无更新").setMessage("已经是最新版本").show();
				} else
				{
					new AlertDialog.Builder(SettingActivity.this)
							.setMessage("发现新版本，是否更新").setTitle("发现更新")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// 根据版本信息中的url执行下载方法
									if (versionBean != null)
									{
										String url = versionBean.getUrl();
										// The file name is "GTV" plus the version, so version
										// "2.1" is saved as GTV2.1.apk in the public Downloads
										// folder.
										String name = "GTV"
												+ versionBean.getVersion();
										Log.e("----->", "url is " + url);
										ResConstant.AppUrl.add(url);
										// 下载
										DownloadManager downloadManager = (DownloadManager) SettingActivity.this
												.getSystemService(Context.DOWNLOAD_SERVICE);
										Uri uri = Uri.parse(url);
										DownloadManager.Request request = new DownloadManager.Request(uri);
										// 设置允许使用的网络类型，开启手机流量下载时移动网络和wifi都可以，否则只用wifi
										request.setAllowedNetworkTypes(CommonUtil.getDownloadNetworkTypes(isDownload));
										Toast.makeText(
												SettingActivity.this,
												"正在下载:"+name,
												Toast.LENGTH_SHORT).show();
										request.setDestinationInExternalPublicDir(
												Environment.DIRECTORY_DOWNLOADS, name + ".apk");
										// enqueue returns the id before the download finishes, so
										// the entry exists before the completion broadcast; the
										// path must name the same file set by
										// setDestinationInExternalPublicDir.
										fileNames.put(downloadManager.enqueue(request), CommonUtil.getRootFilePath()
												+ Environment.DIRECTORY_DOWNLOADS + "/"
												+ name
												+ ".apk");
									}

								}
							}).setNegativeButton("取消", null).show();
				}
				break;
			}
		}
	};

	/**
	 * One instance is made per clickable view, always with the activity as context; the null
	 * branch only logs.
	 */
	private class SettingOnClickListener implements View.OnClickListener
	{
		private Context context;

		public SettingOnClickListener(Context context)
		{

			this.context = context;
		}

		@Override
		public void onClick(View v)
		{
			if (context == null)
			{
				LogOutputDebug.e("空对象！", "TitleOnClickListener中的context对象为空！");
			} else
			{
				switch (v.getId())
				{
				case R.id.img_set_sent:
					// Flips the field and icon together and shows a toast; nothing is saved here.
					if(isSent){//关闭推送
						isSent = false;
						img_set_sent.setImageResource(R.drawable.off);
						Toast.makeText(context, "关掉推送通知", Toast.LENGTH_SHORT).show();
					}else{//开启推送
						isSent = true;
						img_set_sent.setImageResource(R.drawable.on);
						Toast.makeText(context, "开启推送通知", Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.img_set_save:
					if(isSave){//关闭缓存
						isSave = false;
						img_set_save.setImageResource(R.drawable.off);
						Toast.makeText(context, "关闭缓存通知", Toast.LENGTH_SHORT).show();
					}else{//开启缓存
						isSave = true;
						img_set_save.setImageResource(R.drawable.on);
						Toast.makeText(context, "开启缓存通知", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.img_set_download:
					if(isDownload){//关闭手机流量下载
						isDownload = false;
						img_set_download.setImageResource(R.drawable.off);
						Toast.makeText(context, "关闭手机流量下载", Toast.LENGTH_SHORT).show();
					}else{//开启移动流量下载
						isDownload = true;
						img_set_download.setImageResource(R.drawable.on);
						Toast.makeText(context, "开启手机流量下载", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.rl_set_clean:
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle("是否清空缓存数据")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								//删除信息
								db.execSQL("DELETE FROM  cache WHERE url != 'http://interface.gtv.com.cn/?op=recommend'");
							}
						}).setNegativeButton("取消", null).show();
				break;
				case R.id.rl_set_upgrade:
				//创建progressDialog
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgress(0);
				progressDialog.setTitle("正在检查更新"); 
				progressDialog.setMessage("请稍后..."); 
				progressDialog.show();// 显示对话框
				// A separate helper is opened and closed just for this read of num, the first
				// versionUpdate row.
				DBHelper mDbHelper = new DBHelper(SettingActivity.this);
				SQLiteDatabase dbRead = mDbHelper.getReadableDatabase();
				mDbHelper.getWritableDatabase();

				Cursor c = dbRead.query("versionUpdate",
						null, null, null, null, null, null);
				c.moveToFirst();
				// final so the worker thread can put it in msg.obj.
				final String num = c.getString(c
						.getColumnIndex("num"));
				Log.e("-----> num is ", num);
				c.close();
				mDbHelper.close();
				// The network action runs off the main thread; message 0 is posted only after
				// SelectAction returns.
				new Thread(){
					@Override
					public void run()
					{
						presenter.SelectAction(
								SettingActivity.this, ActionNo.NETWORK, "");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = num;
						h.sendMessage(msg);
					};
				}.start();				
				break;
				}
			}
		}
	}

	/**
	 * 广播接收者 下载完成后打开安装包
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				// -1 is used when the extra is absent; only ids present in fileNames are acted on,
				// so downloads started elsewhere are ignored.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				try
				{
					if (fileNames.containsKey(downId))
					{
						// remove returns the path and drops the entry in one step; if opening
						// throws, the entry is already gone and only a log line remains.
						openFile(new File(fileNames.remove(downId)));
					}
				} catch (Exception e)
				{
					Log.e("----->", "打开文件出错了");
				}
			}
		}

	}

	/**
	 * 打开文件操作
	 * 
	 * @param file
	 */
	private void openFile(File file)
	{
		// Builds a VIEW intent with the APK MIME type and a file Uri so that the system's
		// installer handles it, in a new task.
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);

	}
}
