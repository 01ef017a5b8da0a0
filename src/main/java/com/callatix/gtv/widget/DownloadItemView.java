/*
 * Renders one row of the download list for a single URL and keeps it in step with a background
 * task held in ResConstant. A URL containing ".m3u8" reads its task from mapTask, and any other
 * URL reads it from mp4Task. Views are inflated in initView, which then sends message 0 or 2 to
 * the handler. That message reads the task object and starts a polling thread, which posts
 * progress messages back and finally asks the handler to hide the row. Pause and resume call
 * closeThread and openThread on the same task, and a long press deletes the task, its database row
 * and its file.
 */
package com.callatix.gtv.widget;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.Activity.PictureActivity;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.bean.DownLoadBigBean;
import com.callatix.gtv.bean.DownLoadMP4Bean;
import com.callatix.gtv.database.DBHelper;

import java.io.File;

public class DownloadItemView extends LinearLayout implements View.OnClickListener {
	public static final int M3U8_TYPE = 1;
	public static final int TS_TYPE = 2;
	/**
	 * Directory under external storage where m3u8 files are looked up when a row is deleted.
	 */
	String urlSD = Environment.getExternalStorageDirectory()+"/test/";
	private Context context;
	private TextView tvName, tvProgress;
	private ProgressBar pbPercent;
	private ImageView btnPause, btnResume;
	private DownLoadBigBean bean = null;
	private DownLoadMP4Bean mp4Bean = null;
	private String urlString ;
	private RelativeLayout rl_deldown;
	String filename;
	/**
	 * 是否第一次进入该下载界面
	 */
	private boolean isFirst = true;
	boolean isDownLoad = true;
	/**
	 * 是否是m3u8格式
	 */
	private boolean isM3U8 = true;

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The matching ResConstant map must already hold an entry for url when message 0 or 2 is
	 * handled, because the handler dereferences the looked-up task directly.
	 */
	public DownloadItemView(Context context, String url, int type) {
		super(context);
		this.context = context;
		this.urlString = url;
		if(urlString.contains(".m3u8"))
			isM3U8 = true;
		else
			isM3U8 = false;
		initView();
	}

	private void initView() {
		final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.listitem_downloading, null);
		addView(itemLayout);
		tvName = (TextView) itemLayout.findViewById(R.id.tvSoftwareName);
		tvProgress = (TextView) itemLayout.findViewById(R.id.tvProgress);
		pbPercent = (ProgressBar) itemLayout.findViewById(R.id.pbPercent);
		btnPause = (ImageView) itemLayout.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(this);
		btnResume = (ImageView) itemLayout.findViewById(R.id.btnResume);
		rl_deldown = (RelativeLayout) itemLayout.findViewById(R.id.rl_deldown);
		// Returning false leaves the long click unconsumed; the deletion itself runs only after
		// the dialog's confirm button is pressed.
		rl_deldown.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context).setTitle("是否删除此下载").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion clears the URL from listUrl, removes its row from the
						// "nodownload" table, removes the local file, then stops the task thread
						// before dropping the task from its map.
						itemLayout.setVisibility(View.GONE);
						ResConstant.listUrl.remove(urlString);
						DBHelper mHelper = new DBHelper(DownloadItemView.this.context);
						SQLiteDatabase db = mHelper.getWritableDatabase();
						db.delete("nodownload", "fileurl=?", new String[]{urlString});
						if (isM3U8) {
							// Uses the bean that message 0 loaded, so the file path is urlSD
							// followed by the task's file name.
							String m3u8Path = ""+urlSD+bean.getFilename();
							Log.e("----->", m3u8Path);
							File file = new File(m3u8Path);
							if(file.exists())
								file.delete();
							ResConstant.mapTask.get(urlString).closeThread();
							ResConstant.mapTask.remove(urlString);
						} else {
							File file = new File(mp4Bean.getTarget());
							if(file.exists()){
								file.delete();
							}
							ResConstant.mp4Task.get(urlString).closeThread();
							ResConstant.mp4Task.remove(urlString);
						}
					}
				}).setNegativeButton("取消", null).show();
				return false;
			}
		});
		btnResume.setOnClickListener(this);
		if (isM3U8)
			handler.sendEmptyMessage(0);
		else
			handler.sendEmptyMessage(2);
	}

	/**
	 * Created on the thread that builds the view, so the polling threads post to it to touch
	 * views. Messages: 0 starts an m3u8 row, 1 shows m3u8 progress text, 2 starts an mp4 row, 3
	 * shows mp4 progress, and 4 or 5 hide the finished row.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 文件名、任务、Max
			case 0:
				// While the task is downloading, btnResume is shown; tapping it pauses the
				// download, as onClick shows.
				bean = ResConstant.mapTask.get(urlString);
				
				    if (bean.isDownLoad()) {
					if (bean.isDownLoad()) {
						btnPause.setVisibility(View.GONE);
						btnResume.setVisibility(View.VISIBLE);
					} else {
						btnPause.setVisibility(View.VISIBLE);
						btnResume.setVisibility(View.GONE);
					}
					
				    }

				    tvName.setText(bean.getName());
				// The m3u8 path measures progress in percent, so the bar's scale is fixed at 0 to
				// 100.
				pbPercent.setMax(100);
				// 开启线程，获取进度
				new Thread() {
					@Override
					public void run() {
						String lastNum = "1%";
						// Polls the bean and posts each new progress string as message 1. It stops
						// when the task is stopped or deleted, or once the string is "100%", then
						// posts 4; resumeDownload starts it again.
						while (true) {
							// 如果现在的进度和原来的进度不同就发送更新消息
							if (lastNum != bean.getNumString()) {
								Log.e("----->", "不相等");
								lastNum = bean.getNumString();
								Message msg = new Message();
								msg.what = 1;
								msg.obj = bean.getNumString();
								handler.sendMessage(msg);
							}
							// 如果进度到达100%就退出
							if (bean.getNumString().equals("100%") || !bean.isDownLoad()) {
								break;
							}
						}
						if (bean.getNumString().equals("100%"))
							handler.sendEmptyMessage(4);
					}
				}.start();
				break;
			// 更新进度数字
			case 1:
				String num = msg.obj.toString();
				tvProgress.setText(num);
				// Strips the sign from the task's progress text, so "45%" sets the bar to 45.
				int numProgress = Integer.parseInt(num.replace("%", ""));
				Log.e("----->", "显示的数子是：" + numProgress);
				pbPercent.setProgress(numProgress);
				break;
			case 2:
				mp4Bean = ResConstant.mp4Task.get(urlString);
				// A stopped task shows btnPause, which resumes it when tapped.
				if (mp4Bean.isStop()) {
					btnPause.setVisibility(View.VISIBLE);
					btnResume.setVisibility(View.GONE);
				} else {
					btnPause.setVisibility(View.GONE);
					btnResume.setVisibility(View.VISIBLE);
				}
				// Drops the fixed directory prefix, so "/mnt/sdcard/test/movie.mp4" is shown as
				// "movie.mp4".
				String title = mp4Bean.getTarget().replace("/mnt/sdcard/test/", "");
				tvName.setText(title);
				Log.e("----->", "Max is "+mp4Bean.getMaxLen());
				
				new Thread() {
					@Override
					public void run() {
						// Posts message 3 each time the byte count changes and stops polling once
						// isDownLoad reports true. It then posts 5 to hide the row.
						int lastLen = 0;
						while (true) {
							if(mp4Bean.isDownLoad()){
							    break;
							}else{
							    if (lastLen != mp4Bean.getCurrentLen()) {
								lastLen = mp4Bean.getCurrentLen();
								handler.sendEmptyMessage(3);
							}
							}
							
						}
						handler.sendEmptyMessage(5);
					}
				}.start();
				break;
			case 3:
				// The mp4 bar is scaled in bytes, unlike the percent scale of the m3u8 path.
				pbPercent.setMax(mp4Bean.getMaxLen());
				// The long cast keeps current*100 from overflowing int. For example, 30,000,000 of
				// 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50, shown as "50%". A max
				// length of 0 throws ArithmeticException.
				String percent = (long) mp4Bean.getCurrentLen()*100/mp4Bean.getMaxLen()+"%";
				if (percent=="99%") {
					tvProgress.setText("100%");
				}
				tvProgress.setText(percent);
				pbPercent.setProgress(mp4Bean.getCurrentLen());
				break;
			case 4:
			    Log.e("----->", "M3U8 has download");
			    // Hides this whole view, not only the inner layout that the delete dialog hides.
			    DownloadItemView.this.setVisibility(View.GONE);
			    break;
			case 5:
			    Log.e("----->", "Mp4 has download");
			    DownloadItemView.this.setVisibility(View.GONE);
			    break;
			default:
				break;
			}
		}
	};

	/**
	 * The names are inverted: btnPause is the icon shown while stopped, so tapping it resumes, and
	 * tapping btnResume pauses.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPause:
			resumeDownload();
			break;
		case R.id.btnResume:
			pauseDownload();
			break;
		default:
			break;
		}
	}

	private void pauseDownload() {
		btnPause.setVisibility(View.VISIBLE);
		btnResume.setVisibility(View.GONE);
		if (isM3U8)
			bean.closeThread();
		else
			mp4Bean.closeThread();
	}

	private void resumeDownload() {
		btnPause.setVisibility(View.GONE);
		btnResume.setVisibility(View.VISIBLE);
		if (isM3U8) {
			bean.openThread();
			// The m3u8 polling thread exits when the task stops, so resuming sends message 0 again
			// to start a fresh poller. The mp4 path starts no new poller here.
			handler.sendEmptyMessage(0);
		} else
			mp4Bean.openThread();
	}
	
	/**
	 * Posts a notification under the given id, so a later call with the same id replaces it.
	 * Tapping the notification opens PictureActivity.
	 */
	public void showNotifivation(Context context,String tickerText,String contentTitle,String contentText,int id,int resId){  
	    NotificationManager notifivationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    Notification notification = new Notification(resId,tickerText,System.currentTimeMillis());  
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,PictureActivity.class), 0);
	    //设置Notification的内容
	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    //将Notification传递给NotificationManager  
	    notifivationManager.notify(id, notification);  
	}  
}
