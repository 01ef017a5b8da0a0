/*
 * Fetches a URL over HTTP and saves it under the storage root through FileUtils, skipping the
 * request when the target file already exists.
 */
package com.callatix.gtv.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	/**
	 * Saves urlStr as dir + fileName under the root path.
	 * 
	 * @return 0 downloaded, 1 the file is already there (nothing fetched), -1 on error
	 */
	public int downfile(String urlStr, String dir, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// This check runs before any connection is made, so an existing file is never fetched
			// again.
			if (fileUtils.isFileExist(dir + fileName)) {
				return 1;
			}
			inputStream = getInputStreamFromUrl(urlStr);
			fileUtils.write2SDFromInput(dir, fileName, inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		// getInputStream connects by itself and throws on an HTTP error status, which downfile
		// turns into -1.
		return conn.getInputStream();
	}
}
