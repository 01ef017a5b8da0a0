package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One per process, around a single EventDatabase. After release drops the adapter, every method
 * returns a neutral value (-1, false or null).
 */
class DataStore
{
  private EventDatabase dataAdapter;
  private static volatile DataStore dbOpertor = null;
  public boolean debugEnabled = false;

  private DataStore(){
  }

  /**
   * The volatile field lets other threads see the fully built instance after the double check.
   */
  static DataStore getInstance() {
    if (dbOpertor == null) {
      synchronized (DataStore.class) {
        if (dbOpertor == null)
          dbOpertor = new DataStore();
      }
    }
    return dbOpertor;
  }

  /**
   * Replaces the adapter on every call, which lets a new AnalyticsReporter reopen the store after
   * exit released it.
   */
  public final synchronized void init(Context paramContext)
  {
    this.dataAdapter = new EventDatabase(paramContext);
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
   * dataid is only logged. The adapter removes all status-1000 rows.
   */
  public final synchronized boolean deleteSentData(String dataid)
  {
    if (debugEnabled) Log.i("DBOperator", " deleteDataByStatus " + dataid);
    boolean ifDel = false;
    if (this.dataAdapter != null)
      ifDel = this.dataAdapter.deleteSentData();
    if (debugEnabled) Log.i("DBOperator", " deleteDataByStatus " + "ifDel" + ifDel);
    return ifDel;
  }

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
   * Null when there is no adapter, no cursor or no rows, so callers check both null and size. Each
   * map holds "datainfo", "dataid" and "_id" as strings. After an exception, the rows read so far
   * are returned.
   */
  public final synchronized ArrayList getDataByStatus(int status)
  {
    ArrayList localArrayList = null;
    if (debugEnabled) Log.i("DBOperator", " getDataByStatus ");
    if (this.dataAdapter != null)
    {
      Cursor localCursor = this.dataAdapter.queryByStatus(status);
      if (localCursor != null) {
        try {
          if (localCursor.moveToFirst())
          {
            localArrayList = new ArrayList();
            while (!localCursor.isAfterLast())
            {
              HashMap localHashMap = new HashMap();
              localHashMap.put("datainfo", localCursor.getString(localCursor.getColumnIndex("datainfo")));
              localHashMap.put("dataid", localCursor.getString(localCursor.getColumnIndex("dataid")));
              localHashMap.put("_id", localCursor.getString(localCursor.getColumnIndex("_id")));
              localArrayList.add(localHashMap);
              localCursor.moveToNext();
            }
          }
        }
        catch (Exception localException)
        {
          return localArrayList;
        }
        finally
        {
          localCursor.close();
        }
      }
    }
    return localArrayList;
  }
}
