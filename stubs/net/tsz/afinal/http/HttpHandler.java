/*
 * Stand-in for the afinal library's HttpHandler: one file download, run on the thread FinalHttp
 * starts, that stop() ends. Progress and the result go to the AjaxCallBack on the main thread.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

public class HttpHandler implements Runnable {
	private String mUrl;
	private String mTarget;
	private boolean mResume;
	private AjaxCallBack<File> mCallBack;
	private Handler mHandler;
	private volatile boolean mStop = false;
	private volatile HttpURLConnection mConnection;
	private volatile long mCount;
	private volatile long mCurrent;
	private volatile boolean mLoadingPosted = false;

	// One progress call waits on the main thread at a time and reports the latest numbers.
	private Runnable mLoading = new Runnable() {
		public void run() {
			mLoadingPosted = false;
			mCallBack.onLoading(mCount, mCurrent);
		}
	};

	public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		mUrl = url;
		mTarget = target;
		mResume = isResume;
		mCallBack = callBack;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void run() {
		final File file = new File(mTarget);
		HttpURLConnection conn = null;
		try {
			long start = mResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			mConnection = conn;
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// 416: nothing lies past the end of the file, it is already whole.
			if (start > 0 && code == 416) {
				postSuccess(file, start, start);
				return;
			}
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			// Anything but 206 is the whole file from its first byte.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			int length = conn.getContentLength();
			mCount = length < 0 ? -1 : start + length;
			long current = start;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!mStop && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					mCurrent = current;
					// afinal reports progress at most once per its callback's rate; here a call is
					// posted whenever none is still waiting.
					if (!mLoadingPosted) {
						mLoadingPosted = true;
						mHandler.post(mLoading);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!mStop) {
				postSuccess(file, current, current);
			}
		} catch (final IOException e) {
			if (!mStop) {
				mHandler.post(new Runnable() {
					public void run() {
						mCallBack.onFailure(e, e.getMessage());
					}
				});
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postSuccess(final File file, final long count, final long current) {
		mHandler.post(new Runnable() {
			public void run() {
				mCallBack.onLoading(count, current);
				mCallBack.onSuccess(file);
			}
		});
	}

	/** Ends the download; no further result is reported. */
	public void stop() {
		mStop = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public boolean isStop() {
		return mStop;
	}
}
