/*
 * Downloads one file from url to target through afinal's FinalHttp, keeping progress counters the
 * UI can poll. closeThread stops the current request handler, and openThread discards any old
 * handler and starts a new request. On success the file is recorded in hasdownload and added to
 * ResConstant.hasDownListUrl. If url was still pending, it is removed from nodownload and the
 * application handler is notified.
 */
package com.callatix.gtv.bean;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.util.FileUtils;

import io.vov.vitamio.utils.Log;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownLoadMP4Bean {
	/**
	 * Both counters are in units of 10000 bytes, so a length of 2,500,000 gives 250. The long is
	 * cast to int before the division, so lengths above Integer.MAX_VALUE wrap first.
	 */
	int MaxLen = 0;
	volatile int currentLen = 0;
	String url;
	String target;
	
	SQLiteDatabase db = null;

	DBHelper mHelper = null;
	/**
	 * Set only by onSuccess.
	 */
	volatile boolean isDownLoad = false;
   FileUtils fileUtils = new FileUtils();
   GTVApplication app;
   FinalHttp fh;
   HttpHandler handler;
   Context context;
   
	public DownLoadMP4Bean(Application application,Context context,final String url,final String target) {
		super();
		this.context = context;
		System.out.println(url);
		System.out.println(target);
		this.url = url;
		this.target = target;
		fileUtils.creatSDDir("/test");
		mHelper = new DBHelper(context);
		db = mHelper.getWritableDatabase();
		app = (GTVApplication) application;
	}
	public void closeThread(){
		if(handler!=null){
			handler.stop();
		}
		
	}
	/**
	 * Each call begins a new request object, whether or not one already existed.
	 */
	public void openThread(){
		if(handler!=null){
			handler.stop();
			handler = null;
			fh = null;
			startDownLoad();
		}else{
			startDownLoad();
			
		}
		
		
	}
	public void startDownLoad() {
		fh = new FinalHttp();
		handler = fh.download(url, target, true, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long length, long downLength) {
				MaxLen = (int) length / 10000;
				currentLen = (int) downLength / 10000;
			}

			@Override
			public void onSuccess(File t) {
				isDownLoad = true;
				finishDownLoad();
			}

		});
	}
	protected void finishDownLoad()
	{
		// Strips the root path plus "test/" from target, so root/test/a.mp4 is stored as a.mp4.
		String name =target.replace(CommonUtil.getRootFilePath()+"test/", "");
		String sql = "INSERT INTO hasdownload(name, fileurl)values(?,?)" ;
		db.execSQL(sql, new Object[] { name,target });
		
		ResConstant.hasDownListUrl.add(target);
		
		if (ResConstant.listUrl.remove(url)) {
			Log.e("----->", "下载完成了一个文件");
			app.h.sendEmptyMessage(0);
			// The nodownload row is deleted only when url was still in listUrl.
			db.delete("nodownload", "fileurl=?", new String[] { url });
		}
		// With db set to null, finishDownLoad can run only once per instance.
		db =null;
	}
	public boolean isDownLoad() {
		return isDownLoad;
	}

	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public int getMaxLen() {
		return MaxLen;
	}

	public void setMaxLen(int maxLen) {
		MaxLen = maxLen;
	}

	public boolean isStop(){
		// Counts as stopped when no request has been started.
		return handler!=null?handler.isStop():true;
	}
	public int getCurrentLen() {
		return currentLen;
	}

	public void setCurrentLen(int currentLen) {
		this.currentLen = currentLen;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	
	
}
