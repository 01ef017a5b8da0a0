/*
 * Polls a remote version number every five minutes on a background thread. When that number is
 * higher than the one stored through FileIO, it saves the new number and posts a notification
 * built from a JSON push document. Each start callback starts its own loop, and every loop reads
 * the shared isContinue flag, which onDestroy clears. Polling waits until the application reports
 * isSettingSent. The JSON type field picks where a tap on the notification leads: 1 opens a video
 * URL, 2 opens a detail screen by id, and 3 opens a live screen.
 */
package com.callatix.gtv.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.callatix.gtv.Activity.CompereDetailActivity;
import com.callatix.gtv.Activity.TVLiveActivity;
import com.callatix.gtv.Activity.VideoViewActivity;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;
import com.callatix.gtv.debug.LogOutputDebug;
import com.callatix.gtv.util.FileIO;
import com.callatix.gtv.util.Network;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PollPush extends Service {
	private static final String PUSH_URL = "http://www.push.example/pushsrv/push.txt";
	private static final String PUSH_V_URL = "http://www.push.example/pushsrv/push_version.txt";
	private static final String PUSH_TAG = "IS PUSH TEST";

	GTVApplication app;	
	private Timer mTimer;
	private FileIO mFileIO;
	private int version = 0;
	/**
	 * Read by every polling thread at the top of each loop pass and set to false only in
	 * onDestroy.
	 */
	private boolean isContinue = true;
		
	/**
	 * Older start callback that runs the same polling loop as onStartCommand.
	 */
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
		app = (GTVApplication) getApplication();
		
		LogOutputDebug.i(PUSH_TAG, "start 1");		
		
		new Thread() {
			public void run() {
				super.run();
				
				LogOutputDebug.i(PUSH_TAG, "start 2");	
				
				// The flag is checked once per pass, so after onDestroy a thread may still finish
				// its current poll and sleep before it exits.
				while(isContinue) {
					
					// Until settings are sent, the thread makes no network or file access and only
					// sleeps before checking again.
					if(app.isSettingSent()) {
					
						mFileIO = FileIO.getShareFielIo(getApplicationContext());
						
						LogOutputDebug.i(PUSH_TAG, "start 3");	
												
						int version = 0;
						try {
							// The stored text must be all digits to be used; empty or non-numeric
							// content leaves version at 0, so any positive remote version counts
							// as new.
							if(mFileIO.readFile().matches("[0-9]{1,}")) { //之前有数据  
								version = Integer.parseInt(mFileIO.readFile());
							}
							
							int newVersion = inquireVersion();
							
							LogOutputDebug.i(PUSH_TAG, "start 4" + "::" + version + "::" + newVersion);	
							
							// Example: stored "3" and remote 4 writes "4" and shows the push;
							// remote 3 does nothing; remote 2 only logs an error and keeps "3".
							// The new number is written before showPush, so a failed notification
							// is not retried for that version.
							if(version < newVersion) { //有新推送																							
								
								mFileIO.writeFile(newVersion + "");
								
								LogOutputDebug.i(PUSH_TAG, "start 5");	
								
								showPush();
								
							} else if(version > newVersion) {
								LogOutputDebug.e("pushVersionError","localVersion > " +
										"webVersion");
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					try {
						// 5 * 60 * 1000 = 300000 ms, which is five minutes between polls.
						sleep(5 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		LogOutputDebug.i(PUSH_TAG, "start 1");		
		app = (GTVApplication) getApplication();		
		
		new Thread() {
			public void run() {
				super.run();
				
				LogOutputDebug.i(PUSH_TAG, "start 2");	
				
				while(isContinue) {
					
					if(app.isSettingSent()) {
					
						mFileIO = FileIO.getShareFielIo(getApplicationContext());
						
						int version = 0;
						try {
							// Same version check as in onStart; the stored file is read again for
							// the log line and for parsing.
							if(mFileIO.readFile().matches("[0-9]{1,}")) { //之前有数据  
								LogOutputDebug.i(PUSH_TAG, "start 3+" + mFileIO.readFile());
								
								version = Integer.parseInt(mFileIO.readFile());
							}
							
							int newVersion = inquireVersion();
							
							LogOutputDebug.i(PUSH_TAG, "start 4" + "::" + version + "::" + newVersion);	
							
							if(version < newVersion) { //有新推送																							
								
								mFileIO.writeFile(newVersion + "");
								
								LogOutputDebug.i(PUSH_TAG, "start 5");	
								
								showPush();
								
							} else if(version > newVersion) {
								LogOutputDebug.e("pushVersionError","localVersion > " +
										"webVersion");
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					try {
						sleep(5 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		
		// START_STICKY asks the system to recreate the service if it is killed, and that calls
		// onStartCommand again, which starts a fresh loop.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Lets the running loops end after their current sleep; the threads are not interrupted.
		isContinue = false;
	}
	
	/**
	 * 获取推送版本信息
	 */
	private int inquireVersion() throws ClientProtocolException, IOException {
		
		// Used when the status is not 200, so a failed request reads as version 0, which never
		// exceeds a stored number.
		String entityResponse = "0"; 
		
		HttpGet httpRequest = new HttpGet(PUSH_V_URL);
        
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
		
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		
		if(HttpStatus.SC_OK == statusCode) {
			entityResponse = EntityUtils.toString(httpResponse.getEntity());
		}
		
		LogOutputDebug.i(PUSH_TAG, "inquireVersion 1" + entityResponse);	
		
		// trim removes surrounding whitespace such as a trailing newline, and parseInt needs what
		// is left to be an integer.
		return Integer.parseInt(entityResponse.trim());
	}
	
	/**
	 * 推送提示
	 */
	private void showPush() {
		
		LogOutputDebug.i(PUSH_TAG, "showPush 1");	
		
		JSONObject jsonContent = Network.getResponseForGet(PUSH_URL);
		int type = 0;
		String data = null;
		String title = null;
		String content = null;
		
		
		LogOutputDebug.i(PUSH_TAG, "showPush 2" + jsonContent);	
		
		// If parsing "type" fails, the other keys are never read and type stays 0. A missing later
		// key leaves that field and the ones after it null.
		try {
			type = Integer.parseInt(jsonContent.getString("type"));
			data = jsonContent.getString("data");
			title = jsonContent.getString("title");
			content = jsonContent.getString("content");
			
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
		String svcName = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager)getSystemService(svcName);
        
        //第一步：定义将要在通知栏显示的通知图标,时间
        Notification notification = new Notification(R.drawable.iconthirty, content, System.currentTimeMillis());        
        // Removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//自动消失
        
        Intent intent = null;
        LogOutputDebug.i(PUSH_TAG, "showPush 3" + type + data);	
        //第二步：创建通知事件响应
        switch(type) {
        case 1: intent = new Intent(PollPush.this, VideoViewActivity.class);	
        		intent.putExtra("url", data);    	
        		break;
        case 2: intent = new Intent(PollPush.this, CompereDetailActivity.class);				
        		intent.putExtra("HeroId", data); 
        		break;
        case 3: intent = new Intent(PollPush.this, TVLiveActivity.class); 
				break;
        }
        if(intent == null) { //推送内容获取失败或类型不对，不提示
        	return;
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, and notify uses id 0, so each new push replaces the previous notification and
        // its tap target.
        PendingIntent pIntent = PendingIntent.getActivity(PollPush.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);        
        
        
        //第三步：创建通知事件标题，具体内容，打开页面
        notification.setLatestEventInfo(this, title, content, pIntent);
        // The Notification is created fresh on every call, so this sets number to 1.
        notification.number +=1; //在textview上的右上角显示数量
        
        //第四步：启动推送事件
        notificationManager.notify(0, notification);
	}
	
	/**
	 * 程式是否在前景的判断
	 */
	private static boolean isBackground(final Context context) {
	        // Finds this app's process by package name and returns true only when its importance
	        // is IMPORTANCE_BACKGROUND; if no process matches, it returns false.
	        ActivityManager am = (ActivityManager) context
	                        .getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
	                        .getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	                if (appProcess.processName.equals(context.getPackageName())) {
	                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	                                Log.i("isBackground", String.format("Background App:", appProcess.processName));
	                                return true;
	                        }else{
	                                Log.i("isBackground", String.format("Foreground App:", appProcess.processName));
	                                return false;
	                        }
	                }
	        }
	        return false;
	}		

}
