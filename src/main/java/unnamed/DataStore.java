/*
 * A single shared store that locks around one EventDatabase on behalf of AnalyticsReporter. init
 * opens a database and release closes it and drops the reference. Between release and the next
 * init, every call returns -1, false or null, or does nothing. getDataByStatus copies rows into
 * maps with the keys datainfo, dataid and _id, so the cursor is closed before the caller posts
 * them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class DataStore
{
  private EventDatabase dataAdapter;
  /**
   * volatile, so getInstance's double-checked locking creates one instance.
   */
  private static volatile DataStore instance = null;
  public boolean debugEnabled = false;

  private DataStore(){
  }

  static DataStore getInstance() {
    if (instance == null) {
      synchronized (DataStore.class) {
        if (instance == null)
          instance = new DataStore();
      }
    }
    return instance;
  }

  /**
   * Must come before other calls; a second init replaces the adapter with a new open one.
   */
  public final synchronized void init(Context context)
  {
    this.dataAdapter = new EventDatabase(context);
    this.dataAdapter.open();
  }

  public final synchronized void release()
  {
    if (this.dataAdapter != null)
    {
      this.dataAdapter.close();
      this.dataAdapter = null;
    }
  }

  public final synchronized long saveData(String data, String dataid, int status)
  {
    if (debugEnabled) Log.i("DBOperator", " insertData " + " data :" + data + "  dataid :" + dataid);
    return (this.dataAdapter == null) ? -1 : this.dataAdapter.insertData(dataid, data, status);
  }

  /**
   * dataid is only logged; the delete removes every row with status 1000.
   */
  public final synchronized boolean deleteSentData(String dataid)
  {
    if (debugEnabled) Log.i("DBOperator", " deleteDataByStatus " + dataid);
    boolean deleted = false;
    if (this.dataAdapter != null)
      deleted = this.dataAdapter.deleteSentData();
    if (debugEnabled) Log.i("DBOperator", " deleteDataByStatus " + "ifDel" + deleted);
    return deleted;
  }

  /**
   * Delegates to trimData, which empties the table only above 200 rows.
   */
  public final synchronized void clearAll()
  {
    if (debugEnabled) Log.i("DBOperator", " deleteAll ");
    if (this.dataAdapter != null)
      this.dataAdapter.trimData();
  }

  public final synchronized boolean updateData(String data, String dataid, int status)
  {
    if (debugEnabled) Log.i("DBOperator", " updateData " + data + "-- " + dataid + " --" + status);
    return (this.dataAdapter != null) ? this.dataAdapter.updateData(data, dataid, status) : false;
  }

  /**
   * Returns null, not an empty list, when no row matches or no database is open; after an
   * exception it returns the rows read so far.
   */
  public final synchronized ArrayList<HashMap<String, String>> getDataByStatus(int status)
  {
    ArrayList<HashMap<String, String>> rows = null;
    if (debugEnabled) Log.i("DBOperator", " getDataByStatus ");
    if (this.dataAdapter != null)
    {
      Cursor cursor = this.dataAdapter.queryByStatus(status);
      if (cursor != null) {
        try {
          if (cursor.moveToFirst())
          {
            rows = new ArrayList<HashMap<String, String>>();
            while (!cursor.isAfterLast())
            {
              HashMap<String, String> row = new HashMap<String, String>();
              row.put("datainfo", cursor.getString(cursor.getColumnIndex("datainfo")));
              row.put("dataid", cursor.getString(cursor.getColumnIndex("dataid")));
              row.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
              rows.add(row);
              cursor.moveToNext();
            }
          }
        }
        catch (Exception e)
        {
          return rows;
        }
        finally
        {
          cursor.close();
        }
      }
    }
    return rows;
  }
}
