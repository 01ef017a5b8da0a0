/*
 * Serves JSON for a request key either from the local cache table or from the network, and keeps a
 * version number in the version table. getJsonObject and getJsonArray first count rows for the
 * key, then either read and parse the stored content or fetch through Network, leaving isSave to
 * tell the caller whether a fetched result is new to the cache. Every query reuses the single
 * cursor field and closes the previous one first, so a cursor from one query is invalid after the
 * next. DestroyDB closes both database handles and the cursor.
 */
package com.callatix.gtv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callatix.gtv.ResConstant;
import com.callatix.gtv.util.JsonParser;
import com.callatix.gtv.util.Network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the cache and version tables of the DBHelper database. The one cursor field holds the
 * result of the latest query; the next query or DestroyDB closes it.
 */
public class CacheDBUtil   {
	
	DBHelper  mHelper=null;
	SQLiteDatabase readDB=null,writaDB=null;
	Cursor cursor =null;
	 /**
	  * True only after a network fetch for a key that had no cached row while ResConstant.isUpdate
	  * was false; every other path in getJsonObject and getJsonArray clears it.
	  */
	 boolean isSave=false;
	Context context;
	public CacheDBUtil(Context c) {
		mHelper = new DBHelper(c);
		isSave=false;
		context = c;
		if (writaDB == null) {
			writaDB = mHelper.getWritableDatabase();
        }
        if (readDB == null) {
        	readDB = mHelper.getReadableDatabase();
        }
		
	}
  
	public boolean isSave() {
		return isSave;
	}
	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}
   /**
     * 根据key查询本地已缓存的数据条数
     */
	public int SelectItemNum(String key) {
		int size=0;
        try {
        	 Log.e("----->", "\u8fd0\u884c\u5230\u67e5\u8be2\u6570\u636e\u4e2a\u6570\u7684\u65b9\u6cd5\u4e2d");
        	 if(cursor!=null) cursor.close();
        	 // Counts rows whose url equals key; duplicates count too, since addItem inserts
        	 // without checking. Any exception leaves size at 0, which sends getJsonObject and
        	 // getJsonArray to the network.
        	 cursor = readDB.query("cache",
                     new String[] { 
                     "content" }, "url=?",
                     new String[] { key }, null, null, null);
        	 Log.e("----->", key.toString());
                size= cursor.getCount();
        } catch (Exception e) {
        	 Log.e("----->", e.toString());
        }
        return size;
	}
	
	 /**
     * 查询版本号
     */
	public int SelectVersion() {
		int version=0; 
		if(cursor!=null) cursor.close();
		cursor = readDB.query("version", 
				null, 
				null, 
				null,
				null,
				null,
				null);
		try {
			// On an empty version table moveToFirst fails and getInt throws, which is caught, so
			// the result is 0 until addVersion has stored a row.
			cursor.moveToFirst();
			version= cursor.getInt(cursor.getColumnIndex("num"));
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		
		return   version;
	}
	
	
	  /**
     * 根据url查询本地已缓存的数据
     * @param id
     */
	
	
	  public String SelectItemContent(String id) {
		    String result="";
	         if(cursor!=null) cursor.close();
	          cursor = readDB.query("cache",
	                  new String[] { 
	                  "content" }, "url=?",
	                  new String[] { id }, null, null, null);
	          // Reads the first matching row only; with no row getString throws, so callers such
	          // as getJsonObject check SelectItemNum first.
	          cursor.moveToFirst();
	               result= cursor.getString(cursor.getColumnIndex("content"));
	          return result;   
	    }
	  
	  public void addItem(String key,String content){
		  Log.e("----->", "\u8fd0\u884c\u5230\u6dfb\u52a0\u9879\u76ee");
		  String sql="INSERT INTO cache(url,content) values(?,?)";
		  writaDB.execSQL(sql,new Object[]{key,content});

	  }
	  
	  public  void addVersion(int num){
		  String sql="INSERT INTO version(num) values(?)";
		  writaDB.execSQL(sql,new Object[]{num});
	  }
	  public  void updateVersion(int newVersion,int oldVersion){
             ContentValues cv = new ContentValues();  
             cv.put("num", newVersion);
             // Rewrites every row whose num equals oldVersion; if none matches, nothing changes.
             writaDB.update("version", cv, "num = "+oldVersion, null);   
        } 
	  public void updateDate(String id,String content) {
		  ContentValues cv = new ContentValues();  
          cv.put("content", content);
          // Replaces content in all rows with this url.
          writaDB.update("cache", cv, "url = ?", new String[] { String.valueOf(id) });   
		}
	  
	 public JSONObject getJsonObject(String key,JsonParser jsonParser){
		 int  num=SelectItemNum(key);
		 JSONObject jj;
		 Log.e("----->", !ResConstant.isUpdate+"");
		 // Example: a key with one cached row and isUpdate false takes the else branch and parses
		 // the stored text; with zero rows it fetches from the network and sets isSave true; with
		 // isUpdate true it always fetches and sets isSave false.
		 if(num==0||ResConstant.isUpdate)
		 {
			 Log.e("----->", "\u901a\u8fc7\u7f51\u7edc\u83b7\u53d6\u7684\u6570\u636e");
			 isSave=ResConstant.isUpdate?false:true;
			 jj= Network.getResponseForGet(key,context);
		 }else{
			 isSave=false;
			 String content= SelectItemContent(key);
			 jj=jsonParser.getJsonObjectForString(content);
		 }
		 
		 return jj;
		 
	 }
	 
public JSONArray  getJsonArray(String key,JsonParser jsonParser){
		 int  num=SelectItemNum(key);
		 JSONArray jj;
		 if(num==0||ResConstant.isUpdate)
		 {
			 Log.e("----->", "\u901a\u8fc7\u7f51\u7edc\u83b7\u53d6\u7684\u6570\u636e");
			 isSave=ResConstant.isUpdate?false:true;
			 jj= Network.getResponseArrayForGet(key,context);
		 }else{
			 isSave=false;
			 String content= SelectItemContent(key);
			 jj=jsonParser.getJsonArrayForString(content);
		 }
		 
		 return jj;
		 
	 }
	  
	  
	  public void DestroyDB(){
			// The handles are nulled, so any query or insert on this instance afterwards throws
			// NullPointerException.
			if(readDB!=null){
	        	readDB.close();
	 		   readDB=null;
	        }
	       if(writaDB!=null){
	    	   writaDB.close();
	    	   writaDB=null;
	       }
	       if(cursor!=null){
	    	   cursor.close();
	    	   cursor=null;
	       }
		}
}
