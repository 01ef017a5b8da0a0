/*
 * The dialog travels inside the dismiss message, so several calls may overlap and each one closes
 * only its own dialog.
 */
package com.callatix.gtv.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Shows a progress dialog while a job runs on its own thread, and closes it when the job ends.
 * Must be created on the UI thread, which the closing is handed back to.
 */
public class ProgressDialogHelper {
	private Context context;

	public interface ProgressCallBack {
		/**
		 * Runs off the UI thread.
		 */
		void action();
	}

	/**
	 * Uses the looper of the thread that creates the helper, which is where dismiss runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((ProgressDialog) msg.obj).dismiss();
		}
	};

	public ProgressDialogHelper(Context context) {
		this.context = context;
	}

	public void showProgressDialog(String title, String message,
			final ProgressCallBack callBack) {
		final ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true);
		new Thread() {
			public void run() {
				try {
					callBack.action();
				} finally {
					handler.obtainMessage(0, progressDialog).sendToTarget();
				}
			}
		}.start();
	}
}
