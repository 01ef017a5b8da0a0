/*
 * Process-wide state: the need2Exit flag read by BaseActivity.onResume, a download flag, three
 * settings flags, a HeroId string and a handler for download-done toasts. onCreate resets the
 * flags, creates a UEHandler for this application, and stops the PollPush service if it is found
 * running. startBlackIceService is the public way to start that service again.
 */
package com.callatix.gtv;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.callatix.gtv.debug.UEHandler;
import com.callatix.gtv.push.PollPush;

import java.io.File;
import java.util.List;

/**
 * @Description: 应用程序Application类：用于保存与获取应用程序的各种全局常量与变量
 */
public class GTVApplication extends Application {
	/**
	 * @Fields PATH_ERROR_LOG : 错误日志路径
	 */
	public static final String PATH_ERROR_LOG = File.separator + "data"
			+ File.separator + "data" + File.separator
			+ "com.callatix.gtv" + File.separator + "cache"
			+ File.separator + "error.log";

	/**
	 * @Fields need2Exit : 程序是否需要退出(极端情况下使用该变量促使程序假退出状态)
	 */
	private boolean need2Exit;

	/**
	 * @Fields isDownload : 程序是否正在执行下载
	 */
	private boolean isDownload;

	/**
	 * @Fields ueHandler : 异常处理对象
	 */
	private UEHandler ueHandler;

	/**
	 * @Description: 重写onCreate()方法,初始化GTVApplication中外部可访问的字段(need2Exit等初始化为false
	 *               ;ueHandler初始化为UEHandler实例)
	 */
	@Override
	public void onCreate() {
		// Each BaseActivity subclass finishes itself in onResume after this flag becomes true.
		need2Exit = false;
		isDownload = false;
		ueHandler = new UEHandler(this);
		// 启动服务前，保证该服务没有执行
		if (serviceIsRunning()) {
			// 停止黑冰服务
			stopBlackIceService();
		}
	}

	/**
	 * @Description: 全局变量need2Exit的get方法
	 * @return boolean
	 */
	public boolean isNeed2Exit() {
		return need2Exit;
	}

	/**
	 * @Description: 全局变量need2Exit的set方法
	 */
	public void setNeed2Exit(boolean exitingFlag) {
		need2Exit = exitingFlag;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * @Description: 判断服务是否运行
	 * @return boolean true：服务开启 false：服务未开启
	 */
	private boolean serviceIsRunning() {
		boolean xmpushServiceRunningFlag = false;
		ActivityManager myManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);

		// getRunningServices(Integer.MAX_VALUE) returns every running service, and the loop stops
		// at the first match.
		for (int i = 0; i < runningService.size(); i++) {
			// Matched by the fully qualified class name as a string, so moving or renaming
			// PollPush requires updating this literal.
			if ("com.callatix.gtv.push.PollPush".equals(
					runningService.get(i).service.getClassName())) {
				xmpushServiceRunningFlag = true;
				break;
			}
		}

		return xmpushServiceRunningFlag;
	}

	/**
	 * @Description: 运行黑冰服务开启动接收消息机制
	 */
	public void startBlackIceService() {
		Intent intent = new Intent(this, PollPush.class);
		startService(intent);
	}

	/**
	 * @Description: 停止黑冰服务
	 */
	private void stopBlackIceService() {
		Intent intent = new Intent(this, PollPush.class);
		stopService(intent);
	}

	private String HeroId;
    boolean settingSent = false;
    boolean settingDownload = false;
    /**
     * settingSaveSent is the only one of these flags read in this class, and it gates the toast in
     * h.
     */
    boolean settingSaveSent = false;
    
	public boolean isSettingSent() {
		return settingSent;
	}
	public void setSettingSent(boolean settingSent) {
		this.settingSent = settingSent;
	}
	public boolean isSettingDownload() {
		return settingDownload;
	}
	public void setSettingDownload(boolean settingDownload) {
		this.settingDownload = settingDownload;
	}
	public boolean isSettingSaveSent() {
		return settingSaveSent;
	}
	public void setSettingSaveSent(boolean settingSaveSent) {
		this.settingSaveSent = settingSaveSent;
	}
	public String getHeroId() {
		return HeroId;
	}
	public void setHeroId(String heroId) {
		HeroId = heroId;
	}
	/**
	 * This Handler is created while the Application is constructed, so it is bound to that
	 * thread's looper. Only what == 0 is handled. The toast appears only when settingSaveSent is
	 * true.
	 */
	public Handler h =new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				if(settingSaveSent){
					Toast.makeText(getApplicationContext(), "一个视频下载完成", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
