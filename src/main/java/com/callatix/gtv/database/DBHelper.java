/*
 * Creates the local SQLite schema, version 1, with tables for in-progress, finished and paused
 * downloads, the url-to-content cache, settings and version numbers. onCreate runs only when the
 * database file does not yet exist; onUpgrade does nothing, so a schema change needs a version
 * bump plus code there.
 */
package com.callatix.gtv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "gong.db", null, 1);
	}

	/**
	 * Table of finished downloads, built from HasDownLoadBean column names.
	 */
	public final static String TABLE_NAME = "hasdownload";// 已下载表

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 正在下载的文件表
		String sql_downloading = "CREATE TABLE fileDownloading"
				+ "(_id integer primary key autoincrement," + "name varchar(500)," + "appId varchar(100),"
				+ " downloadUrl varchar(100)," + " savePath varchar(100)," + " fileName varchar(100),"
				+ " downloadBytes INTEGER," + " totalBytes INTEGER," + " downloadStatus INTEGER)";

		db.execSQL(sql_downloading);
		String sql1 = "CREATE TABLE " + TABLE_NAME +" ( "+ HasDownLoadBean._ID+" INTEGER PRIMARY KEY, "+ HasDownLoadBean.FILENAME +" TEXT, "+ HasDownLoadBean.FILEURL+" TEXT)";
		//已下载
		db.execSQL(sql1);
		//cache
		String sql2 = "CREATE TABLE cache"
				+ "(_id integer primary key autoincrement," + "url" + " LONGTEXT," + "content" + " LONGTEXT)";
		db.execSQL(sql2);
		//暂停下载
		String sql3="CREATE TABLE nodownload"
				+ "(_id integer primary key autoincrement," + HasDownLoadBean.FILENAME + " TEXT," + HasDownLoadBean.FILEURL + " TEXT)";
		db.execSQL(sql3);
		//设置
		String sql4="CREATE TABLE setting"
		+ "(_id integer primary key autoincrement," + "setstate" + " varchar(50)," + "setvalue" + " varchar(50))";
		Log.e("----->", "\u6267\u884c\u8bbe\u7f6e\u6570\u636e\u5e93\u524d");
		db.execSQL(sql4);
		  Log.e("----->", "\u6267\u884c\u8bbe\u7f6e\u6570\u636e\u5e93\u540e");
		  
		 // The version table starts empty, so CacheDBUtil.SelectVersion returns 0 until a row is
		 // added.
		 String sql5="CREATE TABLE version" +
				 "(_id integer primary key autoincrement," + "num integer)";
		 
		 //{Sent,SaveSent,Download}
		 String sql6="insert into setting" + "(" + "setstate" + "," + "setvalue" + ") select 'Sent' , 'false'  union " + "select 'SaveSent' , 'false'  union " + "select 'Download' , 'false'  ";
		 db.execSQL(sql5);
		// 版本更新表
		String sql="CREATE TABLE versionUpdate(_id integer primary key autoincrement,num varchar(10))";
		// Seeds versionUpdate with a single row holding '1.1'.
		String sql7="insert into versionUpdate(num) values('1.1')";
		db.execSQL(sql);
		 db.execSQL(sql7);
		
		 
		// 执行插入语句
		 db.execSQL(sql6);
		 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
