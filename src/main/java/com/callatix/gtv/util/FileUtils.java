/*
 * Creates folders, checks whether files exist and writes streams to files under the storage root,
 * and rewrites playlists in place. HttpDownloader relies on isFileExist and write2SDFromInput;
 * replaceContentToFile takes a full path instead.
 */
package com.callatix.gtv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Paths given to the instance methods are relative to CommonUtil.getRootFilePath().
 */
public class FileUtils {
	/**
	 * Read once in the constructor, so an instance keeps the root that was chosen when it was
	 * made.
	 */
	private String SDPATH;

	public FileUtils() {
		SDPATH = CommonUtil.getRootFilePath();
	}

	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdirs also creates any missing parent folders.
		dir.mkdirs();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * Copies the stream into path + fileName. A file left half written by a failed copy is
	 * deleted, so it is not taken for a finished one later.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input)
			throws IOException {
		creatSDDir(path);
		File file = new File(SDPATH + path + fileName);
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4 * 1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			output.close();
			file.delete();
			throw e;
		}
		output.close();
		return file;
	}

	/**
	 * Rewrites the playlist at filePath (a full path), putting the local file newContent
	 * (relative to the root path, e.g. "test/abc/1.ts") in place of every oldContent. The full
	 * local path is written, so the playlist finds the file wherever it is read from.
	 */
	public static void replaceContentToFile(String filePath, String oldContent,
			String newContent) {
		File file = new File(filePath);
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with "\n", so "\r\n" endings become "\n" and the result
				// always ends with a newline.
				sb.append(line).append("\n");
			}
			reader.close();
			String content = sb.toString().replace(oldContent,
					CommonUtil.getRootFilePath() + newContent);
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
