/*
 * Shows a test screen whose buttons each start a download of a fixed file, unless its URL is
 * already in ResConstant.listUrl. findView sets up the title and navigation bars and registers
 * this activity as click listener for six buttons; onClick maps three of them to a URL and display
 * name and passes them to doWork. doWork scans the shared list, then gives an Async task the name,
 * URL and this activity as context and starts it, picking the start call from the OS version
 * string in ResConstant.
 */
package com.callatix.gtv.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.task.Async;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.concurrent.Executors;

public class TestAddDownLoad extends BaseActivity implements
		View.OnClickListener {
	Button btnExit = null;
	Button btnManager = null;
	Button btnOne = null;
	Button btnTwo = null;
	Button btnThree = null;
	Button btnHasDownload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// findView has to run after setContentView, because every lookup reads the testdownload
		// layout; an id missing from it would give null and the setOnClickListener calls would
		// throw.
		setContentView(R.layout.testdownload);
		findView();
		init();
	}

	private void findView() {
		/** biao ti **/
		final TitleWidget title = (TitleWidget) this.findViewById(R.id.myTitle);
		/** di dao hang **/
		final NavigationWidget nav = (NavigationWidget) this
				.findViewById(R.id.myNav);

		/** set title && nav **/
		setTitleAndNav(ActivityNo.HEROTYPE, title, nav);
		btnExit = (Button) this.findViewById(R.id.btnExit);
		btnManager = (Button) this.findViewById(R.id.btnManager);
		btnOne = (Button) this.findViewById(R.id.btnDownOne);
		btnTwo = (Button) this.findViewById(R.id.btnDownTwo);
		btnThree = (Button) this.findViewById(R.id.btnDownThree);
		btnHasDownload = (Button) this.findViewById(R.id.btnHasDownload);
		btnExit.setOnClickListener(this);
		btnManager.setOnClickListener(this);
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnHasDownload.setOnClickListener(this);
	}

	private void init() {

	}

	public void onClick(View v) {
		// Only the three download buttons act; exit, manager and has-download clicks reach the
		// default branch and do nothing.
		switch (v.getId()) {
		case R.id.btnDownOne:
			String urlOne = "http://down.360safe.com/se/360se_5.0_20121102_A.exe";
			String nameOne = "360下载";
			doWork(urlOne, nameOne);
			break;
		case R.id.btnDownTwo:
			String urlTwo = "http://cms.csdnimg.cn/article/201307/04/51d52607ca0fb.jpg";
			String nameTwo = "csdn图片";
			doWork(urlTwo, nameTwo);
			break;
		case R.id.btnDownThree:
			String urlThree = "http://www.baidu.com/img/bdlogo.gif";
			String nameThree = "百度图片";
			doWork(urlThree, nameThree);
			break;

		default:
			break;
		}
	}

	public void doWork(String url, String name) {
		// skip urls that are already in the download list
		boolean isHas = false;
		// The match ignores case, so a URL differing only in letter case counts as listed; an
		// empty list lets every URL through. doWork itself never adds the URL to the list.
		for (String urlString : ResConstant.listUrl) {
			if (url.equalsIgnoreCase(urlString)) {
				isHas = true;
				break;
			}
		}
		if (!isHas) {
			Async asyncTask = new Async();
			asyncTask.setData(name, url);
			asyncTask.setContext(this);
			/** Compatible to low versions of android **/
			String osVersion = ResConstant.osVersion;
			// Version strings starting with "1." or "2." use plain execute; any other, for example
			// "4.4.2", uses executeOnExecutor with a new five-thread pool created for this call.
			if (osVersion.startsWith("2.") || osVersion.startsWith("1.")) {
				asyncTask.execute(new String[] { url });
			} else {
				asyncTask.executeOnExecutor(Executors.newFixedThreadPool(5),
						new String[] { url });
			}
		}
	}
}
