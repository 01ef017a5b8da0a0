package com.callatix.gtv.bean;

import android.util.Log;

import com.callatix.gtv.util.HttpDownloader;

import java.util.List;
import java.util.Map;

/**
 * One segment download. isDownLoad becomes true when the file is fetched or already exists.
 */
public class DownLoadBean {
	String url = null;
	String dir = null;
	String name = null;
	List<Map<String, String>> listMap = null;
	volatile boolean isDownLoad = false;
	public DownLoadBean(String url,String dir,String name){
		this.isDownLoad = false;
		this.url = url;
		this.dir = dir;
		this.name = name;
	}

	/**
	 * Downloads on the calling thread and returns isDownLoad. A downfile result other than 0 or 1
	 * leaves it false.
	 */
	public boolean downTs(final String downpath,final String dirpath,final String name){
		System.out.println("当前下载:"+downpath);
           		HttpDownloader httpDownLoader = new HttpDownloader();
            	int result = httpDownLoader.downfile(downpath, dirpath, name);
        		if (result==0) {
        			isDownLoad = true;
        			Log.e("----->", name+"下载成功");
				}
        		if (result==1) {
        			isDownLoad = true;
        			Log.e("----->", name+"文件存在");
				}
		return isDownLoad;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isDownLoad() {
		return isDownLoad;
	}
	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
}
