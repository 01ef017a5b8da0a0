/*
 * Creates and resets the SQLite database file that stores ad data in eleven tables, one per ad
 * kind plus frequency, local-file and third-platform tables. SQLiteOpenHelper calls onCreate the
 * first time the file is opened and it does not exist yet. It calls onUpgrade when the stored
 * version is below DB_VERSION. onUpgrade ignores both version numbers, drops every table and
 * rebuilds the schema, so any version bump discards all stored rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AdDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Numeric ad kind codes with distinct values 1 to 5.
	 */
	public static final int BANNERTYPE = 1;
	public static final int STANDINGFLOATTYPE = 2;
	public static final int COUPLETTYPE = 3;
	public static final int ENDINGTYPE = 4;
	public static final int LOADINGTYPE = 5;
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs on the next
	 * open, which here empties every table.
	 */
	public static final int DB_VERSION = 9;

	public AdDatabaseHelper(Context context) {
		// The null factory selects the default cursor; the file is only opened or created on the
		// first getReadableDatabase or getWritableDatabase call.
		super(context, "libGalmevel_ad.db", null, DB_VERSION);
	}

	/**
	 * Declares no primary keys or unique constraints, so duplicate rows are accepted. Declared
	 * types such as "long" get NUMERIC affinity under SQLite's affinity rules, so whole numbers
	 * are still stored as integers.
	 */
	public void onCreate(SQLiteDatabase db) {
		String adImageSql = "create table adimagetable (videoids text , name text, allposition integer, icon text, zoom text, location text, showtime integer, statisturl text, THIRDCLICK text, THIRDSTA text, duration integer)";
		String adBannerSql = "create table adbannertable (videoids text , icon text , location text, endtime long, duration integer, impressions integer, frequencymax integer, frequencytime integer, showindex integer, name text, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		String adCoupletSql = "create table adcouplettable (cpids text, left_icon text, right_icon text, left_name text, right_name text, location text, endtime long, duration integer, frequencymax integer, frequencytime integer, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		String adEndingSql = "create table adendingtable (videoids text , name text, video text, endtime long, frequencymax integer, frequencytime integer, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		String adFloatingSql = "create table adfloatingtable (videoids text , icon text, name text, location text, endtime long, frequencymax integer, frequencytime integer, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		String adLoadingSql = "create table adloadingtable (videoids text , name text, icon text, location text, endtime long, loadingposition integer, statisturl text, duration integer,THIRDCLICK text, THIRDSTA text, params text )";
		String adlogoTableSql = "create table adlogotable (videoids text , icon text , location text, endtime long, name text, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		String adTitleSql = "create table adtitletable (videoids text , content text , location text, endtime long, statisturl text, THIRDCLICK text, THIRDSTA text, params text )";
		// Unlike the other tables, video and cp ids are declared integer here, and frequencytime
		// is long rather than integer.
		String adfrequencySql = "create table adfrequencytable (adtype text, fromtype text, videoid integer, cpid integer, icon text, impressions integer, frequencymax integer, frequencytime long, endtime long )";
		String localDownLoadSql = "create table localadtable (icon text, localdir text, endtime long )";
		String adThirdPlatformSql = "create table adthirdplatformtable (cpid text, adplatform text)";
		db.execSQL(adImageSql);
		db.execSQL(adBannerSql);
		db.execSQL(adCoupletSql);
		db.execSQL(adEndingSql);
		db.execSQL(adFloatingSql);
		db.execSQL(adLoadingSql);
		db.execSQL(adlogoTableSql);
		db.execSQL(adTitleSql);
		db.execSQL(adfrequencySql);
		db.execSQL(localDownLoadSql);
		db.execSQL(adThirdPlatformSql);
	}

	/**
	 * No table has foreign keys, so the drop order does not matter; IF EXISTS keeps a missing
	 * table from failing the upgrade.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS adimagetable");
		db.execSQL("DROP TABLE IF EXISTS adbannertable");
		db.execSQL("DROP TABLE IF EXISTS adcouplettable");
		db.execSQL("DROP TABLE IF EXISTS adendingtable");
		db.execSQL("DROP TABLE IF EXISTS adfloatingtable");
		db.execSQL("DROP TABLE IF EXISTS adloadingtable");
		db.execSQL("DROP TABLE IF EXISTS adlogotable");
		db.execSQL("DROP TABLE IF EXISTS adtitletable");
		db.execSQL("DROP TABLE IF EXISTS localadtable");
		db.execSQL("DROP TABLE IF EXISTS adfrequencytable");
		db.execSQL("DROP TABLE IF EXISTS adthirdplatformtable");
		// Rebuilds the schema after the drops so the database has all eleven empty tables again.
		onCreate(db);
	}
}
