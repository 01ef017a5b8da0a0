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
  private static final String[] projection = { "_id", "dataid", "datainfo" };

  EventDatabase(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * A database that is already open is closed before the new helper opens again.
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
   * The context is dropped here, so DataStore.init creates a new instance rather than reopening
   * this one.
   */
  public final synchronized void close()
  {
    this.database.close();
    this.dbHelper.close();
    this.context = null;
  }

  /**
   * Returns -1 and inserts nothing if the dataid already exists or the database is closed.
   */
  public final synchronized long insertData(String dataid, String data, int status)
  {
    long result = -1;
    if (!hasData(dataid)){
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("dataid", dataid);
      localContentValues.put("datainfo", data);
      localContentValues.put("datastatus",status);
      if(database.isOpen()) result = database.insert("data", null, localContentValues);
      if (debugEnabled) Log.e("DBAdapter", " insertData " + result);
    }
    return result;
  }

  private synchronized boolean hasData(String dataid)
  {
    Cursor localCursor = null;
    boolean result = false;
    String str = "dataid = ?";
    if(database.isOpen()) localCursor = this.database.query("data", null, str, new String[] { dataid }, null, null, null);
    if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      result = true;
    else
      result = false;
    if (localCursor != null)
      localCursor.close();
    return result;
  }

  /**
   * Removes every status-1000 row; no key is involved.
   */
  public final synchronized boolean deleteSentData()
  {
    if(database.isOpen()){
    int i = this.database.delete("data", "datastatus = 1000", null);
    if (i > 0)
      return true;
    else
      return false;
    }
    return false;
  }

  /**
   * True only if a row with this dataid existed and the database was open.
   */
  public final synchronized boolean updateData(String data, String dataid, int status)
  {
    boolean result = false;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("datastatus",status);
    localContentValues.put("datainfo",data);
    if (database.isOpen()){
    	int i = database.update("data", localContentValues, "dataid = ?", new String[] { dataid });
    if (i > 0)
      result =  true;
    }
    else
      result =  false;
    if (debugEnabled) Log.e("DBAdapter", " updateDataStatus " + result);
    return result;
  }

  public final synchronized Cursor queryByStatus(int status) {
    Cursor localCursor = null;
    try {
      // status is an int, so the concatenated clause holds only digits. Returns null while the
      // database is closed.
      if(database.isOpen()) localCursor = this.database.query("data", projection, "datastatus = " + status, null, null, null, null);
      if (debugEnabled) Log.e("DBAdapter", " getDataByStatus cursor count " + localCursor.getCount());
      return localCursor;
    }
    catch (SQLException localSQLException) {
      if (localCursor != null)
        localCursor.close(); 
    }
    return localCursor;
  }

  /**
   * Once the table holds more than 200 rows, all rows are deleted, not just the oldest.
   */
  public final synchronized void trimData()
  {
    Cursor localCursor = null;
    try
    {
    if(database.isOpen()){
    localCursor = this.database.query("data", projection, null, null, null, null, null);
    if (debugEnabled) Log.e("DBAdapter", " cursor count " +localCursor.getCount());
    if ((localCursor != null) && (localCursor.getCount() > 200))
      this.database.delete("data", null, null);
    	}
    } catch(SQLException localSQLException) {
    } finally {
      if (localCursor != null)
        localCursor.close();
    }
  }

  final class DataOpenHelper extends SQLiteOpenHelper
  {
    private DataOpenHelper(Context paramContext)
    {
      super(paramContext, "galmevel_data.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
      String str = "create table data (_id integer primary key autoincrement, dataid text not null, datainfo text not null, datastatus integer);";
      paramSQLiteDatabase.execSQL(str);
    }

    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
      String str = "create table data (_id integer primary key autoincrement, dataid text not null, datainfo text not null, datastatus integer);";
      paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS data");
      paramSQLiteDatabase.execSQL(str);
    }
  }
}
