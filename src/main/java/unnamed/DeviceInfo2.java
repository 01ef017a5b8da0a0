/*
 * Single SQLite store for local SDK data, reached through one lazily created instance. init opens
 * "galmevel_local.db", creating four tables: localvalue for named strings, favorite and viewed for
 * programmes keyed by video id, and sign for play signs keyed by video id and app status. Every
 * public method is synchronized on the instance and checks that the database is open, so calls
 * from several threads run one at a time. Programme lists come back newest first by their addtime.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SDK's persistent local store in "galmevel_local.db": named string values (CPU probe results,
 * screen brightness, social accounts), favourite and viewed programmes, and the play signs the
 * server hands out. The records UserUtils adds are the viewed programmes, newest first. Until init
 * and after close every method returns a neutral value (null, false) and stores nothing.
 */
public final class DeviceInfo2 {

	private static final class LocalOpenHelper extends SQLiteOpenHelper {
		LocalOpenHelper(Context context) {
			// Schema version 1; raising it runs onUpgrade.
			super(context, "galmevel_local.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table localvalue (name text primary key, value text)");
			// videoid is the primary key, so a programme can be a favourite only once.
			db.execSQL("create table favorite (videoid integer primary key, name text, image text, type integer, cpid integer, cpname text, videolist text, identify text, addtime long)");
			db.execSQL("create table viewed (videoid integer primary key, name text, image text, type integer, cpid integer, cpname text, videolist text, identify text, addtime long)");
			// No primary key, so duplicate rows for one video and status are possible; getSign
			// reads only the first match.
			db.execSQL("create table sign (videoid integer, appstatus integer, sign text, duration long, name text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every table with its data and rebuilds the empty schema.
			db.execSQL("DROP TABLE IF EXISTS localvalue");
			db.execSQL("DROP TABLE IF EXISTS favorite");
			db.execSQL("DROP TABLE IF EXISTS viewed");
			db.execSQL("DROP TABLE IF EXISTS sign");
			onCreate(db);
		}
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile DeviceInfo2 instance = null;

	private LocalOpenHelper helper;
	private SQLiteDatabase database;

	private DeviceInfo2() {
	}

	public static DeviceInfo2 getInstance() {
		if (instance == null) {
			synchronized (DeviceInfo2.class) {
				if (instance == null)
					instance = new DeviceInfo2();
			}
		}
		return instance;
	}

	/**
	 * Opens the store; a store that is already open is closed first.
	 */
	public final synchronized void init(Context context) {
		// Calling init again reopens the store with the new context.
		close();
		helper = new LocalOpenHelper(context);
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			// If opening fails the store stays closed, and every method returns its neutral value.
			database = null;
		}
	}

	public final synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	private boolean isOpen() {
		// Also false once the database object itself has been closed.
		return database != null && database.isOpen();
	}

	/**
	 * Drops the cached play signs.
	 */
	public final synchronized void clearCache() {
		if (isOpen())
			database.delete("sign", null, null);
	}

	public final synchronized String getString(String name) {
		String value = null;
		if (isOpen()) {
			Cursor cursor = database.rawQuery("select value from localvalue where name = ?",
					new String[] { name });
			try {
				if (cursor.moveToFirst())
					value = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		return value;
	}

	public final synchronized void putString(String name, String value) {
		if (isOpen()) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("value", value);
			// replace overwrites on the name key: putString("a","1") then putString("a","2")
			// leaves one row "2". A null value is stored as NULL and reads back as null, the same
			// as a missing name.
			database.replace("localvalue", null, values);
		}
	}

	public final synchronized void remove(String name) {
		if (isOpen())
			database.delete("localvalue", "name = ?", new String[] { name });
	}

	private static ContentValues toValues(ProgramInfo program, long time) {
		ContentValues values = new ContentValues();
		values.put("videoid", program.videoId);
		values.put("name", program.name);
		values.put("image", program.imageUrl);
		values.put("type", program.type);
		values.put("cpid", program.cpId);
		values.put("cpname", program.cpName);
		values.put("videolist", program.streamUrl);
		values.put("identify", program.identifier);
		values.put("addtime", time);
		return values;
	}

	/**
	 * Returns null while the store is closed, but an empty list when it is open with no rows.
	 */
	private ArrayList readPrograms(String table) {
		ArrayList list = null;
		if (isOpen()) {
			list = new ArrayList();
			// table is always one of the fixed names passed by this class, never caller text.
			Cursor cursor = database.rawQuery("select * from " + table + " order by addtime desc", null);
			try {
				while (cursor.moveToNext()) {
					ProgramInfo program = new ProgramInfo();
					program.videoId = cursor.getInt(cursor.getColumnIndex("videoid"));
					program.name = cursor.getString(cursor.getColumnIndex("name"));
					program.imageUrl = cursor.getString(cursor.getColumnIndex("image"));
					program.type = cursor.getInt(cursor.getColumnIndex("type"));
					program.cpId = cursor.getInt(cursor.getColumnIndex("cpid"));
					program.cpName = cursor.getString(cursor.getColumnIndex("cpname"));
					program.streamUrl = cursor.getString(cursor.getColumnIndex("videolist"));
					program.identifier = cursor.getString(cursor.getColumnIndex("identify"));
					list.add(program);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	private boolean removeProgram(String table, ProgramInfo program) {
		if (!isOpen())
			return false;
		// Matches by video id alone; true when at least one row was deleted.
		return database.delete(table, "videoid = ?",
				new String[] { String.valueOf(program.videoId) }) > 0;
	}

	public final synchronized ArrayList getFavorites() {
		return readPrograms("favorite");
	}

	public final synchronized boolean removeFavorite(ProgramInfo program) {
		return removeProgram("favorite", program);
	}

	/**
	 * Adds the programme to the favourites, or renews it there, as the player's favourite control
	 * does.
	 */
	public final synchronized boolean addFavorite(ProgramInfo program) {
		if (!isOpen())
			return false;
		// replace returns -1 on failure. An existing favourite is overwritten with a fresh
		// addtime, which moves it to the front of getFavorites.
		return database.replace("favorite", null, toValues(program, System.currentTimeMillis())) != -1;
	}

	public final synchronized boolean isFavorite(ProgramInfo program) {
		return hasProgram("favorite", program);
	}

	public final synchronized ArrayList getViewed() {
		return readPrograms("viewed");
	}

	public final synchronized boolean removeViewed(ProgramInfo program) {
		return removeProgram("viewed", program);
	}

	/**
	 * Adds the programme to the viewed records with the given time in milliseconds. Returns false
	 * when it is already recorded.
	 */
	public final synchronized boolean addRecord(ProgramInfo program, long time) {
		if (!isOpen())
			return false;
		// insert returns -1 when the video id is already present, so an existing record keeps its
		// old time.
		return database.insert("viewed", null, toValues(program, time)) != -1;
	}

	public final synchronized boolean hasRecord(ProgramInfo program) {
		return hasProgram("viewed", program);
	}

	private boolean hasProgram(String table, ProgramInfo program) {
		boolean has = false;
		if (isOpen()) {
			Cursor cursor = database.rawQuery("select videoid from " + table + " where videoid = ?",
					new String[] { String.valueOf(program.videoId) });
			try {
				has = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return has;
	}

	/**
	 * The sign kept for a programme and app status: sign holds the sign and expiry the second it
	 * expires. Null when there is none.
	 */
	public final synchronized TimedRecord getSign(int videoId, int appStatus) {
		TimedRecord sign = null;
		if (isOpen()) {
			// Parameterised query; only the first matching row is read.
			Cursor cursor = database.rawQuery("select * from sign where videoid = ? and appstatus = ?",
					new String[] { String.valueOf(videoId), String.valueOf(appStatus) });
			try {
				if (cursor.moveToFirst()) {
					sign = new TimedRecord();
					sign.videoId = videoId;
					sign.appStatus = appStatus;
					sign.sign = cursor.getString(cursor.getColumnIndex("sign"));
					// The duration column is read into expiry.
					sign.expiry = cursor.getLong(cursor.getColumnIndex("duration"));
					sign.name = cursor.getString(cursor.getColumnIndex("name"));
				}
			} finally {
				cursor.close();
			}
		}
		return sign;
	}

	public final synchronized void removeSign(int videoId, int appStatus) {
		if (isOpen())
			database.delete("sign", "videoid = ? and appstatus = ?",
					new String[] { String.valueOf(videoId), String.valueOf(appStatus) });
	}
}
