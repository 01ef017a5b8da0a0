/*
 * Column names for the finished and paused download tables; _ID comes from BaseColumns.
 */
package com.callatix.gtv.database;

import android.provider.BaseColumns;

/**
 * 已下载表格列名
 * 
 */
public class HasDownLoadBean implements BaseColumns {
	public final static  String FILENAME = "name";
	public final static String FILEURL = "fileurl";

	public static String getFilename() {
		return FILENAME;
	}

	public static String getFileurl() {
		return FILEURL;
	}
}
