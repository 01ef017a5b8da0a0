/*
 * Downloads an m3u8 playlist, then each segment it lists, and records the finished download in
 * SQLite. openThread with isDB true fetches the playlist on a new thread, and setDownList then
 * builds one DownLoadBean per listed URL. A second thread walks those beans in order while the
 * volatile isDownLoad flag is true; closeThread clears the flag, and the walker then polls every
 * 200 ms without advancing. After each segment the local playlist entry is pointed at the local
 * file and a percentage is stored. When every segment is done, finishDownLoad moves the entry from
 * nodownload to hasdownload and notifies the application handler.
 */
package com.callatix.gtv.bean;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.util.FileUtils;
import com.callatix.gtv.util.HttpDownloader;
import com.callatix.gtv.util.M3UParser;

import java.util.ArrayList;
import java.util.List;

public class DownLoadBigBean {
	Context context = null;
	String urlString = null;
	String filename = null;
	String name = null;
	List<DownLoadBean> downList = null;
	/**
	 * Written by openThread and closeThread on the caller's thread, and cleared by the walker
	 * thread when a segment fails.
	 */
	volatile boolean isDownLoad = false;
	/**
	 * Set only when the playlist is newly downloaded (result 0), not when it is already on disk.
	 */
	int maxLenght = 0;

	DBHelper mHelper = null;
	SQLiteDatabase db = null;
	Cursor c = null;
	/**
	 * True means the playlist has yet to be fetched; openThread clears it, so later calls only
	 * resume.
	 */
	boolean isDB = false;
	/**
	 * Null until the first segment finishes.
	 */
	volatile String numString = null;
	GTVApplication app;
	
	public DownLoadBigBean(Application application,Context context, String urlString,String name,boolean isDB) {
		this.context = context;
		this.urlString = urlString;
		this.name = name;
		downList = new ArrayList<DownLoadBean>();
		filename = M3UParser.formatPathM3U8Name(urlString);
		Log.e("----->","在M3u8中的urlString是："+urlString);
		Log.e("----->","在M3u8中的filename是："+filename);
		mHelper = new DBHelper(context);
		db = mHelper.getWritableDatabase();
		this.isDB = isDB;
		app = (GTVApplication) application;
	}
	public void downM3U8(final String url){
		new Thread(new Runnable() {
            @Override public void run() {
           		HttpDownloader httpDownLoader = new HttpDownloader();
            	// downfile returns 0 for a new download and 1 for a file already present; any
            	// other value is an error.
            	int result = httpDownLoader.downfile(url, "test/", filename);
        		if (result==0) {
        			Log.e("----->", "M3U8文件已经下载完成");
        			setDownList();
        			// The number of segment URLs read back from the local playlist.
        			maxLenght = M3UParser.getURLArray(M3UParser.getDir(filename),context).size();
				}
        		else if(result==1) {
					Log.e("----->", "文件存在缓存列表");
					setDownList();
				}else{
					// On error no segment list or walker thread is created, so finishDownLoad does
					// not run.
					Log.e("----->", "下载出错");
				}
            }
        }).start();
	}

	private void setDownList() {
		List<String> nowList = M3UParser.getURLArray(M3UParser.getDir(filename),context);
		for(int i = 0;i<nowList.size();i++){
			String url = nowList.get(i);
			// For a playlist named a.m3u8 the segments go to test/a/.
			String dir = "test/"+filename.replace(".m3u8","/");
			String name = M3UParser.formatPathTsName(url);

			DownLoadBean segment = new DownLoadBean(url, dir, name);
			downList.add(segment);
		}
		downLoadTS();
	}
	
	private void downLoadTS(){
		new Thread(new Runnable() {
	        @Override public void run() {
	        	// segments are only advanced while downloading is switched on
	        	for (int i = 0; i < downList.size();) {
		        		// While isDownLoad is false the index does not move, so closeThread pauses
		        		// and openThread resumes at the same segment. A segment that fails to
		        		// download pauses the task the same way.
		        		if (isDownLoad) {
		        			// this thread downloads the segment and goes on once it is on disk
		        			if (!downList.get(i).downTs(downList.get(i).getUrl(), downList.get(i).getDir(), downList.get(i).getName())) {
		        				isDownLoad = false;
		        				continue;
		        			}
							// Replaces the segment's remote URL in the local playlist with its
							// local path, dir plus name.
							FileUtils.replaceContentToFile(M3UParser.getDir(filename),
									downList.get(i).getUrl(), downList.get(i).getDir()+downList.get(i).getName());		
							i++;
			        		// Integer percent of segments finished: 3 of 8 gives 300/8 = 37, shown
			        		// as "37%"; the last segment gives "100%".
			        		int num = i*100/downList.size();
			        		String numString = num+"%";
			        		setNumString(numString);
							Log.e("----->", "在线城中显示的进度："+getNumString());
						} else {
							// paused: look again shortly
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
						}
	        	}

	        	// Reached once every index is done; with an empty segment list it runs at once.
	        	finishDownLoad();
	        }
	    }).start();
		
	}

	protected void finishDownLoad() {
		String sql = "INSERT INTO hasdownload(name, fileurl)values(?,?)" ;
		// The hasdownload row is keyed by the local playlist path, while the nodownload row below
		// is removed by the remote urlString.
		db.execSQL(sql, new Object[] { name, M3UParser.getDir(filename)});
		Log.e("----->", "在M3u8中的M3UParser.getDir(filename)是："+M3UParser.getDir(filename));
		ResConstant.hasDownListUrl.add(M3UParser.getDir(filename));
		String sql2 ="DELETE FROM nodownload WHERE fileurl=?";
		db.execSQL(sql2, new Object[] { urlString });
		// The handler is notified only if urlString was still listed as pending.
		if (ResConstant.listUrl.remove(urlString)) {
			Log.e("----->", "下载完成了一个文件");
			app.h.sendEmptyMessage(0);
		}
		// With db set to null, finishDownLoad can run only once per instance.
		db =null;
		
	}
	public void openThread(){
		if (isDB) {
			Log.e("----->","isDB is ture");
			downM3U8(urlString);
			isDownLoad = true;
		}else{
			Log.e("----->","isDB is false");
			isDownLoad = true;
		}
		isDB = false;
		
	}
    public void closeThread(){
    	isDownLoad = false;
    }

	public String getNumString() {
		// Reports "1%" until the first segment finishes.
		return numString!=null?numString:"1%";
	}

	public void setNumString(String numString) {
		this.numString = numString;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DownLoadBean> getDownList() {
		return downList;
	}

	/**
	 * Only replaces the list; unlike the private setDownList(), it builds and starts nothing.
	 */
	public void setDownList(List<DownLoadBean> downList) {
		this.downList = downList;
	}

	public int getMaxLenght() {
		return maxLenght;
	}

	public void setMaxLenght(int maxLenght) {
		this.maxLenght = maxLenght;
	}

	public boolean isDownLoad() {
		return isDownLoad;
	}

	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	
}
