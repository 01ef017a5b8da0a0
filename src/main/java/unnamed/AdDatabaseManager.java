/*
 * Holds one AdDatabaseHelper and the writable database it opens, so that AdCache works through a
 * single connection. open creates the helper and fetches the database, and close releases both,
 * database first. getDatabase returns null before a successful open and after close.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

final class AdDatabaseManager {
	protected SQLiteDatabase	database	= null;
	protected AdDatabaseHelper	helper		= null;
	protected Context			context		= null;


	public AdDatabaseManager(Context context) {
		this.context = context;
	}

	public final SQLiteDatabase getDatabase() {
		return database;
	}

	/******************************************************************************
	 * 功能描述: 初始化
	*****************************************************************************/
	public synchronized boolean open() {
		boolean isSuccess = false;
		helper = new AdDatabaseHelper(context);
		try {
			// A failure here is swallowed: open returns false and the database field keeps its
			// earlier value, which is null on a first call.
			database = helper.getWritableDatabase();
			if (database != null) {
				isSuccess = true;
			}
		} catch (Exception e) {
		}
		return isSuccess;
	}
	/******************************************************************************
	 * 功能描述: 关闭数据库
	*****************************************************************************/
	public synchronized void close() {
		// Both fields are cleared, so a repeated close does nothing.
		if (database != null) {
			database.close();
			database = null;
		}
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
	
}
