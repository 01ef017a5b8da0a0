/*
 * Opens a writable SQLite database through DataOpenHelper and gives DataStore inserts, updates,
 * status queries and deletes on the data table. open must run before any other method, because
 * each one dereferences database. The data methods check isOpen and return -1, false or null, or
 * do nothing, when the database is closed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps table "data" in "galmevel_data.db". dataid is the record key, datainfo the encoded payload,
 * and datastatus the state code (callers use -2, 1000, 1001). Every public method locks this
 * instance.
 */
final class EventDatabase
{
  private SQLiteDatabase database;
  private DataOpenHelper dbHelper;
  private Context context;
  public static boolean debugEnabled = false;
  /**
   * Columns read by queryByStatus and trimData; datastatus is not selected.
   */
  private static final String[] projection = { "_id", "dataid", "datainfo" };

  EventDatabase(Context context)
  {
    this.context = context;
  }

  /**
   * Reopening closes the old handle and helper before making new ones.
   */
  public final synchronized EventDatabase open()
  {
    if (this.database != null &&  this.database.isOpen() && this.dbHelper != null) {
      database.close();
      dbHelper.close();
    }
    this.dbHelper = new DataOpenHelper(context);
    this.database = dbHelper.getWritableDatabase();
    return this;
  }

  /**
   * After close, the data methods see a closed database and return their failure values.
   */
  public final synchronized void close()
  {
    this.database.close();
    this.dbHelper.close();
    this.context = null;
  }

  /**
   * Inserts only when no row has this dataid, so saving the same dataid twice keeps the first
   * payload and returns -1.
   */
  public final synchronized long insertData(String dataid, String data, int status)
  {
    long result = -1;
    if (!hasData(dataid)){
      ContentValues values = new ContentValues();
      values.put("dataid", dataid);
      values.put("datainfo", data);
      values.put("datastatus",status);
      if(database.isOpen()) result = database.insert("data", null, values);
      if (debugEnabled) Log.e("DBAdapter", " insertData " + result);
    }
    return result;
  }

  /**
   * Looks up the dataid with a bound argument; a closed database reports false.
   */
  private synchronized boolean hasData(String dataid)
  {
    Cursor cursor = null;
    boolean result = false;
    String selection = "dataid = ?";
    if(database.isOpen()) cursor = this.database.query("data", null, selection, new String[] { dataid }, null, null, null);
    if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      result = true;
    else
      result = false;
    if (cursor != null)
      cursor.close();
    return result;
  }

  /**
   * Deletes every row with status 1000, whatever its dataid; true only if at least one was
   * removed.
   */
  public final synchronized boolean deleteSentData()
  {
    if(database.isOpen()){
    int deleted = this.database.delete("data", "datastatus = 1000", null);
    if (deleted > 0)
      return true;
    else
      return false;
    }
    return false;
  }

  /**
   * Rewrites status and payload for every row with this dataid; true only if a row changed, so a
   * dataid never inserted gives false and adds no row.
   */
  public final synchronized boolean updateData(String data, String dataid, int status)
  {
    boolean result = false;
    ContentValues values = new ContentValues();
    values.put("datastatus",status);
    values.put("datainfo",data);
    if (database.isOpen()){
    	int updated = database.update("data", values, "dataid = ?", new String[] { dataid });
    if (updated > 0)
      result =  true;
    }
    else
      result =  false;
    if (debugEnabled) Log.e("DBAdapter", " updateDataStatus " + result);
    return result;
  }

  /**
   * status is an int built straight into the where clause; the caller owns the returned cursor and
   * must close it.
   */
  public final synchronized Cursor queryByStatus(int status) {
    Cursor cursor = null;
    try {
      if(database.isOpen()) cursor = this.database.query("data", projection, "datastatus = " + status, null, null, null, null);
      if (debugEnabled) Log.e("DBAdapter", " getDataByStatus cursor count " + cursor.getCount());
      return cursor;
    }
    catch (SQLException e) {
      if (cursor != null)
        cursor.close(); 
    }
    return cursor;
  }

  /**
   * Once more than 200 rows are stored, deletes all of them, not just the oldest: 201 rows empty
   * the table, while 200 are kept.
   */
  public final synchronized void trimData()
  {
    Cursor cursor = null;
    try
    {
    if(database.isOpen()){
    cursor = this.database.query("data", projection, null, null, null, null, null);
    if (debugEnabled) Log.e("DBAdapter", " cursor count " +cursor.getCount());
    if ((cursor != null) && (cursor.getCount() > 200))
      this.database.delete("data", null, null);
    	}
    } catch(SQLException e) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  /**
   * Schema version 1; onUpgrade drops and recreates the table, which discards every stored row.
   */
  final class DataOpenHelper extends SQLiteOpenHelper
  {
    private DataOpenHelper(Context context)
    {
      super(context, "galmevel_data.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase db)
    {
      String sql = "create table data (_id integer primary key autoincrement, dataid text not null, datainfo text not null, datastatus integer);";
      db.execSQL(sql);
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      String sql = "create table data (_id integer primary key autoincrement, dataid text not null, datainfo text not null, datastatus integer);";
      db.execSQL("DROP TABLE IF EXISTS data");
      db.execSQL(sql);
    }
  }
}
