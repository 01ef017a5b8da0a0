/*
 * Shows an error report screen: the hint text depends on the by extra and the editable field holds
 * the error extra. The report button opens a chooser for sending the text as mail, with a subject
 * holding the package name and version name; both buttons and the back key end in finish. When by
 * is uehandler, finish sets the application's need-to-exit flag, and onStart finishes the activity
 * whenever that flag is already set.
 */
package com.callatix.gtv.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;

public class ActErrorReport extends Activity {

	private BtnListener btnListener;
	private Button btnReport;
	private Button btnCancel;
	private String by;
	private String info;
	private GTVApplication gtvApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_report);
		gtvApplication = (GTVApplication) getApplication();
		by = getIntent().getStringExtra("by");
		info = getIntent().getStringExtra("error");
		// 向用户说明提示信息
		TextView txtHint = (TextView) findViewById(R.id.txtErrorHint);
		txtHint.setText(getErrorHint(by));

		EditText editError = (EditText) findViewById(R.id.editErrorContent);
		editError.setText(info);

		btnListener = new BtnListener();
		btnReport = (Button) findViewById(R.id.btnREPORT);
		btnCancel = (Button) findViewById(R.id.btnCANCEL);
		btnReport.setOnClickListener(btnListener);
		btnCancel.setOnClickListener(btnListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Once the application flag is set, this screen closes as soon as it starts.
		if (gtvApplication.isNeed2Exit()) {
			Log.d("ANDROID_LAB", "ActErrorReport.finish()");
			this.finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The error.log source leaves the flag untouched; only uehandler marks the application for
		// exit.
		if ("error.log".equals(by)) {

		} else if ("uehandler".equals(by)) {
			gtvApplication.setNeed2Exit(true); // 标记应用需要退出
		}
	}

	class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnReport) {
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				// 设置数据类型 选择邮件软件的时候会过滤
				mailIntent.setType("plain/text");
				// 接收者Email地址
				String[] arrReceiver = new String[] { "error-report@mail.example" };

				// 主题
				String _versionName = "versionError";
				try {
					// If the package lookup fails, the subject keeps the fallback versionError.
					_versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}

				String mailSubject = "App Error Info[" + getPackageName() + "]Version:" + _versionName;

				// 邮件内容
				String mailBody = info;
				mailIntent.putExtra(Intent.EXTRA_EMAIL, arrReceiver);
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
				mailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
				// 发送邮件 标题为"Mail Sending..."
				startActivity(Intent.createChooser(mailIntent, "Mail Sending..."));

				ActErrorReport.this.finish();
			} else if (v == btnCancel) {
				ActErrorReport.this.finish();
			}

		}
	}

	private String getErrorHint(String by) {
		String append = "";
		if ("uehandler".equals(by)) {
			append = getResources().getString(R.string.running);
		} else if ("error.log".equals(by)) {
			append = getResources().getString(R.string.last_time);
		}
		// Fills the errorHint format with the running or last_time text, empty for any other
		// source, and the number 1.
		return String.format(getResources().getString(R.string.errorHint), append, 1);
	}

	@Override
	public void onBackPressed() {
		// Routes back through the overridden finish so the exit flag is applied as with the
		// buttons.
		finish();
	}
}
