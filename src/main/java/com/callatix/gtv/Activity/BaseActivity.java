/*
 * Base for the app's screens: onCreate prepares a progress dialog helper, hides the window title
 * and stores the Application in a static field, and onResume finishes the screen whenever the
 * Application's need2Exit flag is set. Subclasses call setTitleAndNav with a
 * ResConstant.ActivityNo code to select the navigation button and the title text. The back key on
 * the five top-level screens opens an exit dialog. Subclasses must call super.onCreate before
 * setContentView, because requestWindowFeature has to run before any content is set.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.debug.LogOutputDebug;
import com.callatix.gtv.util.ProgressDialogHelper;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

/**
 * 用户类继承于该类,主要用于统一管理设置标题、菜单
 */
public class BaseActivity extends Activity {

	/**
	 * 应用程序application
	 */
	private static GTVApplication gtvApplication;
	/**
	 * @Fields progressDialog : 进度条对话框类
	 */
	ProgressDialogHelper progressDialog = null;

	/**
	 * Shared by every subclass and used as a toast context through the static gtvApplication, so
	 * it depends on at least one BaseActivity having run onCreate.
	 */
	public static Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(gtvApplication, "下载完一个视频", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	/**
	 * @Description: 把自定义标题添加到该页面中
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialogHelper(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Static so the static handler h can reach a Context; every screen stores the same
		// Application object here.
		gtvApplication = (GTVApplication) getApplication();
	}

	/**
	 *
	 * Description: 检测是否需要退出的方法，如果退出，则终止退出的Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (gtvApplication.isNeed2Exit()) {
			LogOutputDebug.d("程序异常终止", "结束启动的activity");
			finish();
		}

	}

	protected void setTitleAndNav(int activityNo, TitleWidget title,
			NavigationWidget nav) {

		boolean isReturn = true;

		// The five top-level codes get isReturn false and every other code gets true. For example,
		// ANCHORDEAULE (14) gets true.
		if (activityNo == ResConstant.ActivityNo.HOME
				|| activityNo == ResConstant.ActivityNo.LIVE
				|| activityNo == ResConstant.ActivityNo.PICTURE
				|| activityNo == ResConstant.ActivityNo.ANCHOR
				|| activityNo == ResConstant.ActivityNo.GAMECENTRE)

		{

			isReturn = false;
		} else {
			isReturn = true;
		}

		nav.setSelectedButton(activityNo);

		String[] titleTexts = getResources().getStringArray(
				R.array.title_text_array);
		// The navigation button has already been set with the unclamped code. For example, with 10
		// title strings and code 14, the navigation gets 14 but the title uses titleTexts[0].
		if (titleTexts.length <= activityNo) {
			activityNo = ResConstant.ActivityNo.HOME;
			LogOutputDebug.w("数组下标越界",
					"setTitleAndNav方法中 activityNo大于数组长度");
		}

		title.setTitleStyle(isReturn,
				titleTexts[activityNo]);

	}
	
	// 在进入详细页时设置标题
	public void setTitleStr(TitleWidget title,String text){
		Log.e("----->", "巡行到了BaseActivity中的："+text);
		title.setTitleText(text);
	}

	/**
	 * @Description: 处理网络连接失败的情况
	 */
	void showNotNet() {
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Only top-level pages ask before exiting. The dialog consumes the key, so the page
			// stays until the user confirms.
			if (this instanceof HomeActivity || this instanceof TVLiveActivity
					|| this instanceof PictureActivity || this instanceof CompereTypeNewActivity
					|| this instanceof GameCentreActivity) {
				new AlertDialog.Builder(this)
						.setTitle("是否退出")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Sending the launcher to the front and then calling
										// System.exit(0) ends the whole process, not just this
										// screen.
										Intent i = new Intent(
												Intent.ACTION_MAIN);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.addCategory(Intent.CATEGORY_HOME);
										startActivity(i);

										System.exit(0);
									}
								}).setNegativeButton("取消", null).show();
				return true;
			}
			// On other screens the back key falls through to super, which finishes the screen with
			// no exit animation.
			overridePendingTransition(0, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.e("----->", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.e("----->", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Log.e("----->", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e("----->", "onStop");
		super.onStop();
	}
}
