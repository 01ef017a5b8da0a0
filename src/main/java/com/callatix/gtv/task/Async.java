/*
 * An AsyncTask that downloads on a background thread and reports on the UI thread. setData and
 * setContext must be called before execute, because onPostExecute reads name for the message and
 * context for the Toast.
 */
package com.callatix.gtv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.callatix.gtv.util.HttpDownloader;

/**
 * Downloads the file at the url it is executed with into the download folder "test/" under
 * CommonUtil.getRootFilePath(), keeping the file name the url ends with, and tells the user how it
 * went.
 */
public class Async extends AsyncTask<String, Void, Integer> {
	private String name;
	private String url;
	private Context context;

	public void setData(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return as HttpDownloader.downfile: 0 downloaded, 1 already there, -1 failed
	 */
	@Override
	protected Integer doInBackground(String... params) {
		String urlStr = params[0];
		String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		return new HttpDownloader().downfile(urlStr, "test/", fileName);
	}

	@Override
	protected void onPostExecute(Integer result) {
		String text;
		switch (result) {
		case 0:
			text = name + "下载完成";
			break;
		case 1:
			text = name + "已存在";
			break;
		// -1, and any value other than 0 or 1, counts as a failure.
		default:
			text = name + "下载失败";
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
