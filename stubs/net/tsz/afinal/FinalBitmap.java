/*
 * Stand-in for the afinal library's FinalBitmap: loads images from http URLs on background
 * threads into a View (an ImageView gets the bitmap, any other View its background), keeps the
 * downloaded bytes in the disk cache path it is given, one file per URL, and shows the load-fail
 * image when a load fails.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	private Context mContext;
	private Handler mHandler;
	private String mDiskCachePath;
	private Bitmap mLoadfailBitmap;
	// The latest request of each view, so a list row that was given another url keeps that one.
	private Map<View, Object> mRequests = new WeakHashMap<View, Object>();

	private FinalBitmap(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Each call makes a new instance with settings of its own; afinal's create hands back one
	 * shared instance.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configDiskCachePath(String path) {
		mDiskCachePath = path;
	}

	public void configLoadfailImage(Bitmap bitmap) {
		mLoadfailBitmap = bitmap;
	}

	public void display(final View view, final String url) {
		final Object request = new Object();
		mRequests.put(view, request);
		final String cachePath = mDiskCachePath;
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url, cachePath);
				mHandler.post(new Runnable() {
					public void run() {
						if (mRequests.get(view) != request)
							return;
						mRequests.remove(view);
						if (bitmap != null) {
							setBitmap(view, bitmap);
						} else if (mLoadfailBitmap != null) {
							setBitmap(view, mLoadfailBitmap);
						}
					}
				});
			}
		});
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	/**
	 * The image is decoded at full size and kept only on disk, while afinal also holds decoded
	 * bitmaps in a memory cache.
	 */
	private Bitmap loadBitmap(String url, String cachePath) {
		File cacheFile = null;
		// A null url has no cache file; its download fails and the load-fail image shows.
		if (cachePath != null && url != null) {
			cacheFile = new File(cachePath, cacheName(url));
			if (cacheFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
				if (bitmap != null)
					return bitmap;
			}
		}
		byte[] data;
		try {
			data = download(url);
		} catch (IOException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && cacheFile != null) {
			writeCache(cacheFile, data);
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	// Written to a temporary file first, so a reader never sees half an image.
	private static void writeCache(File cacheFile, byte[] data) {
		File dir = cacheFile.getParentFile();
		dir.mkdirs();
		try {
			File temp = File.createTempFile("download", ".tmp", dir);
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!temp.renameTo(cacheFile))
				temp.delete();
		} catch (IOException e) {
			// The image is shown all the same; it is fetched again next time.
		}
	}

	private static String cacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
