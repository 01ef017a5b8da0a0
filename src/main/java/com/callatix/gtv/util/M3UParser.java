/*
 * Turns playlist and segment URLs into local file names and reads a downloaded playlist into its
 * list of entries.
 */
package com.callatix.gtv.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class M3UParser {

	/**
	 * Local name of a playlist: the URL without scheme and query, with "/" and ":" turned into
	 * "_", always ending in ".m3u8". For example "http://host/a/b/index.m3u8?k=1" gives
	 * "host_a_b_index.m3u8", so two playlists with the same file name do not meet.
	 */
	public static String formatPathM3U8Name(String url) {
		// The query is removed first, so a "/" or ":" inside it never ends up in the name.
		String name = cutQuery(url);
		int start = name.indexOf("://");
		if (start != -1) {
			name = name.substring(start + 3);
		}
		name = name.replace('/', '_').replace(':', '_');
		if (!name.endsWith(".m3u8")) {
			name = name + ".m3u8";
		}
		return name;
	}

	/**
	 * Local name of a segment: the last part of its path, without the query.
	 */
	public static String formatPathTsName(String url) {
		String name = cutQuery(url);
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Full path of the downloaded playlist, which sits in the "test" folder under the root path.
	 */
	public static String getDir(String fileName) {
		return CommonUtil.getRootFilePath() + "test/" + fileName;
	}

	/**
	 * The entries of the playlist at path, in order: every line that is neither blank nor a
	 * "#" tag. An unreadable file gives an empty list.
	 */
	public static List<String> getURLArray(String path, Context context) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Entries are returned as written, relative or absolute, without being resolved
				// against the playlist's own URL.
				if (line.length() > 0 && !line.startsWith("#")) {
					list.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static String cutQuery(String url) {
		int end = url.indexOf('?');
		// Cuts at the first "?", so "a.ts?x=1?y" gives "a.ts".
		return end != -1 ? url.substring(0, end) : url;
	}
}
