/*
 * Runs the splash screen: it loads three boolean settings from the local database into the
 * application, starts a service and rebuilds the shared download lists from saved tables before
 * moving on. getListUrl fills ResConstant.listUrl and mp4Task or mapTask from unfinished-download
 * rows and hasDownListUrl from finished ones, then closes the database. If an error log file
 * exists, its text is read, the file deleted, and HomeActivity plus an error report screen are
 * started; otherwise a thread waits two seconds, asks the presenter for SKIP with "0" and
 * finishes. The db and c fields are shared by onCreate, SelectState, getListUrl and onDestroy.
 */
package com.callatix.gtv.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.bean.DownLoadBigBean;
import com.callatix.gtv.bean.DownLoadMP4Bean;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.debug.ActErrorReport;

import java.io.File;
import java.io.FileInputStream;

public class WelcomeActivity extends BaseActivity {
	GTVApplication app;
	Presenter presenter = null;

	// 数据库
	DBHelper myDBHelper = null;
	SQLiteDatabase db = null;
	/**
	 * c is reused by every query; each method closes it or sets it back to null when done, so the
	 * next query starts from null and onDestroy finds nothing left open.
	 */
	Cursor c = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏，底部导航条不隐藏
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
		setContentView(R.layout.activity_welcome);

		// 设置session间隔时间
		StatService.setSessionTimeOut(30);
		app = (GTVApplication) getApplication();
		presenter = Presenter.sharePresenter();

		// 数据库
		myDBHelper = new DBHelper(this);
		// This readable handle stays open across the SelectState calls until getListUrl closes it;
		// onDestroy closes it only if still set.
		db = myDBHelper.getReadableDatabase();

		((GTVApplication) getApplication()).setSettingDownload(SelectState("Download"));
		((GTVApplication) getApplication()).setSettingSaveSent(SelectState("SaveSent"));
		((GTVApplication) getApplication()).setSettingSent(SelectState("Sent"));
		
		// The three settings are read before getListUrl, because getListUrl closes db and sets it
		// to null when it finishes.
		app.startBlackIceService();
		
		// 初始化url
		getListUrl();

		((GTVApplication) getApplication()).setNeed2Exit(false);

		// 检测是否有错误日志
		if (readErrorLog()) {
			// With an error log found, the other screens are already started and this one finishes
			// at once, skipping the two-second wait.
			finish();
		} else {
			// 并且跳转成功之后本Activity finish()
			Thread waitIntent = new Thread() {
				@Override
				public void run() {
					try {
						// Sleeping on a worker thread keeps the splash up for about two seconds
						// without blocking the UI; the finally block navigates even when
						// interrupted.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						presenter.SelectAction(WelcomeActivity.this,
								ActionNo.SKIP, "0");
						finish();
					}

				}
			};
			waitIntent.start();
		}
	};

	/**
	 * 读取错误日志
	 */
	private boolean readErrorLog() {
		boolean result = false;
		String errorContent = getErrorLog();
		if (errorContent != null) {
			result = true;
			// HomeActivity is started first and the error report after it, carrying the log text
			// and its source.
			Intent intentFirst = new Intent(WelcomeActivity.this,
					HomeActivity.class);
			startActivity(intentFirst);

			Intent intent = new Intent(WelcomeActivity.this,
					ActErrorReport.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 错误信息
			intent.putExtra("error", errorContent);
			// 来源
			intent.putExtra("by", "error.log");
			startActivity(intent);
		}
		return result;
	}

	/**
	 * 获取错误文件内容,并删除
	 */
	private String getErrorLog() {
		File fileErrorLog = new File(GTVApplication.PATH_ERROR_LOG);
		String result = null;
		FileInputStream in = null;
		try {
			// 文件存在读取错误内容,并删除错误内容
			if (fileErrorLog.exists()) {
				// The whole file is read with one read call into a buffer sized by its length and
				// decoded with the platform default charset; a missing file or an exception gives
				// null.
				byte[] bt = new byte[(int) fileErrorLog.length()];
				in = new FileInputStream(fileErrorLog);
				in.read(bt);
				result = new String(bt);
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// The file is deleted whether reading succeeded or not, so once deletion works the
				// same log is not found on the next start.
				if (fileErrorLog.exists()) {

					fileErrorLog.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean SelectState(String stateKey) {
		String state = null;
		// 查询设置值
		c = db.query("setting", new String[] { "setvalue" },
				"setstate=?", new String[] { stateKey }, null, null,
				null);
		// With no matching row moveToFirst fails and getString throws; the empty catch leaves
		// state null, so that setting reads as false.
		c.moveToFirst();
		try {
			state = c.getString(c.getColumnIndex("setvalue"));
		} catch (Exception e) {

		}
		if (c != null) {
			c.close();
			c = null;
		}

		if ("true".equals(state)) {
			return true;
		} else {
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// 关闭数据库
		if (db != null) {
			db.close();
			db = null;
		}
		if (c != null) {
			c.close();
			c = null;
		}
		super.onDestroy();
	}

	private void getListUrl() {
		// Either way c ends up holding every row of the nodownload table.
		if (c != null) {
			c = null;
			// 取数据
			c = db.query("nodownload", null, null, null, null, null, null);
		} else {
			// 取数据
			c = db.query("nodownload", null, null, null, null, null, null);
		}

		if (c != null) {
			// 遍历
			c.moveToFirst();
			// Each unfinished URL goes into listUrl, and into mp4Task when it contains ".mp4"
			// anywhere (so ".../a.mp4?x=1" counts), otherwise into mapTask as a DownLoadBigBean
			// with true as last argument. The URL is the map key, so a repeated URL keeps the last
			// bean.
			while (!c.isAfterLast()) {
				String url = c.getString(c.getColumnIndex("fileurl"));
				String name = c.getString(c.getColumnIndex("name"));
				Log.e("----->", "没有缓存完的地址是" + url);
				ResConstant.listUrl.add(url);
				if (url.contains(".mp4")) {
					DownLoadMP4Bean mp4Bean = new DownLoadMP4Bean(app, this, url, name);
					ResConstant.mp4Task.put(url, mp4Bean);
				}else{
					DownLoadBigBean m3u8bean = new DownLoadBigBean(app, this, url, name, true);
					ResConstant.mapTask.put(url, m3u8bean);
				}
				c.moveToNext();
			}
			c.close();
			c = null;
		}

		// After the loop above has closed c and set it to null, the else branch runs, so finished
		// URLs come from hasdownload.
		if (c != null) {
			c = null;
			c = db.query("versionUpdate", null, null, null, null, null, null);
		} else {
			// 取数据
			c = db.query("hasdownload", null, null, null, null, null, null);
		}

		if (c != null) {
			// 遍历
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String url = c.getString(c.getColumnIndex("fileurl"));
				Log.e("----->", "已缓存完的地址是" + url);
				ResConstant.hasDownListUrl.add(url);
				c.moveToNext();
			}
			c.close();
		}
		c = null;
		// With db closed and null here, onDestroy skips closing it.
		db.close();
		db = null;
	}

}
