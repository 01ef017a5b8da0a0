/*
 * A single shared instance reads and writes one UTF-8 text file in the app's private storage.
 * getShareFielIo must be called with a Context before readFile or writeFile, and the instance
 * keeps that first Context for as long as it lives.
 */
package com.callatix.gtv.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one small text value (the push version) in a private file of the app.
 */
public class FileIO {
	private static final String FILE_NAME = "push_version.txt";
	private static FileIO mFileIO;
	private Context context;

	private FileIO(Context context) {
		this.context = context;
	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static FileIO getShareFielIo(Context context) {
		if (mFileIO == null) {
			// Later calls ignore their context argument and reuse the first one.
			mFileIO = new FileIO(context);
		}
		return mFileIO;
	}

	/**
	 * The stored text, or "" while nothing has been written yet.
	 */
	public String readFile() throws IOException {
		if (!context.getFileStreamPath(FILE_NAME).exists()) {
			return "";
		}
		FileInputStream in = context.openFileInput(FILE_NAME);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads in 1 KB chunks until the end of the stream, so a file of any length is read whole.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Replaces the stored text.
	 */
	public void writeFile(String content) throws IOException {
		// MODE_PRIVATE truncates the file, so only the newest value is kept.
		FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
