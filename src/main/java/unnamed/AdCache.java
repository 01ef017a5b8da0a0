/*
 * Keeps a shared cache of ad configuration in a local SQLite database, and tracks how often
 * floating ads may be shown for each video. getInstance hands out one object, and init must run
 * first to open the database through AdDatabaseManager; until then the data methods see a null
 * database and return their default values. saveAdConfig appends each ad list to its own table and
 * then prunes the frequency table. The find and query methods read whole tables back into ad
 * objects and pick the first ad whose comma-separated videoIds contain the requested id.
 * recordFloatingAd and saveRlmFrequency create or refresh rows in adfrequencytable, and
 * checkFrequency counts impressions against those rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every data method is synchronized on this instance, so saves, checks and queries from different
 * threads run one at a time; the find methods are not synchronized themselves but only call
 * synchronized queries.
 */
public class AdCache
{
	/**
	 * Owns the helper and connection; close releases them and clears this field.
	 */
	private AdDatabaseManager	dbManager	= null;
	/**
	 * Taken from dbManager in init, and checked for null and open state at the start of each data
	 * method. close does not clear it, so after close the isOpen checks make the methods return
	 * their defaults.
	 */
	private SQLiteDatabase		database	= null;


	/******************************************************************************
	 * 功能描述: 获取实例
	 *****************************************************************************/
	private static volatile AdCache instance = null;
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads that both saw null
	 * from each creating one.
	 */
	public static AdCache getInstance()
	{
		if (instance == null)
		{
			synchronized (AdCache.class)
			{
				if (instance == null)
				{
					instance = new AdCache();
				}
			}
		}
		return instance;
	}


	/******************************************************************************
	 * 功能描述:初始化 
	 *****************************************************************************/
	public void init(Context context)
	{
		// Each call builds a new manager and a new writable connection, replacing the earlier
		// references. If open fails it returns false, which is ignored here; getDatabase then
		// yields null and the data methods fall back to their defaults.
		this.dbManager = new AdDatabaseManager(context);
		this.dbManager.open();
		this.database = dbManager.getDatabase();
	}


	/******************************************************************************
	 * 功能描述: 关闭数据库
	 *****************************************************************************/
	public synchronized void close()
	{
		// A second call finds dbManager null and does nothing.
		if (null != dbManager)
		{
			dbManager.close();
			dbManager = null;
		}
	}


	/******************************************************************************
	 * 功能描述: 保存广告列表
	 * @param config
	 *****************************************************************************/
	public synchronized void saveAdConfig(AdManager.AdResponse config)
	{
		// Nothing is removed from the ad tables here, so repeated saves add rows on top of earlier
		// ones unless clearAll runs between them.
		if (config != null)
		{
			if (config.banners != null)
				insertBanners(config.banners);
			if (config.couplets != null)
				insertCouplets(config.couplets);
			if (config.loadingAds != null)
				insertLoadings(config.loadingAds);
			
			if (config.floatingAds != null)
				insertFloatings(config.floatingAds);
			
			if (config.imageAds!= null)
				insertImages(config.imageAds);
			if (config.endings != null)
				insertEndings(config.endings);
			if (config.titles != null)
				insertTitles(config.titles);
			
			if (config.logos != null)
				insertLogos(config.logos);
			if (config.thirdPlatforms != null)
				insertThirdPlatforms(config.thirdPlatforms);
			
			// Pruning runs after the inserts so that deleteRlmFrequency sees the third-party rows
			// just written; if config.thirdPlatforms was null and the table is still empty, the
			// RLM frequency rows are dropped.
			deleteExpired();
			deleteRlmFrequency();
		}
	}
	
	
	//*********************ad_fequency表*******************************************
	/******************************************************************************
	 * 功能描述: //删除时间点已过得id
	 * @return
	 *****************************************************************************/
	private synchronized int deleteExpired()
	{
		int result = 0;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		// endtime is compared directly with the millisecond clock, so only rows whose endtime is
		// in epoch milliseconds expire correctly. For example, a row with endtime 1000 is deleted
		// on any call, and a row with a NULL endtime never matches. The method returns the number
		// of deleted rows.
		long currentTime = System.currentTimeMillis();
		String whereClause = "endtime < " + currentTime;
		result = database.delete("adfrequencytable", whereClause, null);
		return result;
	}
	
	/******************************************************************************
	 * 功能描述: //如果数据库中没有第3方数据 , 删除rlm数据
	 * @return
	 *****************************************************************************/
	private synchronized int deleteRlmFrequency()
	{
		// Returns the number of frequency rows removed, or 0 when third-party rows exist or the
		// database is unavailable.
		int result = 0;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		// RLM rows are deleted only when adthirdplatformtable has no rows.
		Cursor cur = database.rawQuery("select * from adthirdplatformtable", null);
		if (cur.getCount() == 0)
		{
			String whereClause = "fromtype = 'RLM'";
			result = database.delete("adfrequencytable", whereClause, null);
		}
		cur.close();
		return result;
	}
	
	//*********************ad 保存数据库中*******************************************
	/******************************************************************************
	 * 功能描述: //插入 adbannertable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertBanners(ArrayList<?> list)
	{
		// Returns the row id of the last insert, -1 if that insert failed, or 0 for an empty list
		// or an unavailable database. Each row is inserted on its own with no surrounding
		// transaction, so the outcome of earlier rows is not reflected in the result.
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			// The unchecked cast throws ClassCastException for any element that is not a BannerAd,
			// and that ends the loop after the earlier rows are already stored.
			BannerAd ad = (BannerAd) list.get(i);

			ContentValues values = new ContentValues();
			values.put("showindex", ad.showIndex);
			values.put("icon", ad.iconUrl);
			values.put("name", ad.name);
			values.put("location", ad.location);
			values.put("duration", ad.duration);
			values.put("frequencymax", ad.frequencyMax);
			values.put("frequencytime", ad.frequencyTime);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);
			result = database.insert("adbannertable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: //插入 adimagetable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertImages(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			ImageAd ad = (ImageAd) list.get(i);

			ContentValues values = new ContentValues();
			// Unlike most other ad inserts, image ads store no endtime or params, and position
			// goes into the allposition column.
			values.put("videoids", ad.videoIds);
			values.put("name", ad.name);
			values.put("allposition", ad.position);
			values.put("icon", ad.iconUrl);
			values.put("zoom", ad.zoom);
			values.put("location", ad.location);
			values.put("showtime", ad.showTime);
			values.put("statisturl", ad.statisticUrl);
			values.put("duration", ad.duration);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);

			result = database.insert("adimagetable", null, values);
		}
		return result;
	}
	
	/******************************************************************************
	 * 功能描述: //插入 adfloatingtable 表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertFloatings(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			FloatingAd ad = (FloatingAd) list.get(i);

			ContentValues values = new ContentValues();
			values.put("videoids", ad.videoIds);
			// adUrl goes into icon and locationUrl into location; queryFloatings reads those same
			// columns back, so both sides must change together.
			values.put("icon", ad.adUrl);
			values.put("name", ad.name);
			values.put("location", ad.locationUrl);
			values.put("frequencymax", ad.frequencyMaxSize);
			values.put("frequencytime", ad.frequencyTime);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);

			result = database.insert("adfloatingtable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: 插入adcouplettable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertCouplets(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			CoupletAd ad = (CoupletAd) list.get(i);

			ContentValues values = new ContentValues();
			// The inherited cpIds string is stored; the int cpid field of CoupletAd is not
			// written.
			values.put("cpids", ad.cpIds);
			values.put("left_icon", ad.leftIconUrl);
			values.put("right_icon", ad.rightIconUrl);
			values.put("left_name", ad.leftName);
			values.put("right_name", ad.rightName);
			values.put("location", ad.location);
			values.put("duration", ad.duration);
			values.put("frequencymax", ad.frequencyMax);
			values.put("frequencytime", ad.frequencyTime);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);
			result = database.insert("adcouplettable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: 插入adendingtable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertEndings(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			PopupAd ad = (PopupAd) list.get(i);

			ContentValues values = new ContentValues();
			// Only these columns are written; rows in adendingtable carry no location or duration.
			values.put("videoids", ad.videoIds);
			values.put("name", ad.name);
			values.put("icon", ad.adUrl);
			values.put("frequencymax", ad.frequencyMaxSize);
			values.put("frequencytime", ad.frequencyTime);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);
			result = database.insert("adendingtable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: 插入adloadingtable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertLoadings(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			LoadingAd ad = (LoadingAd) list.get(i);
			ContentValues values = new ContentValues();
			values.put("videoids", ad.videoIds);
			values.put("icon", ad.iconUrl);	
			values.put("name", ad.name);
			values.put("location", ad.locationUrl);
			// position is stored as loadingposition, which queryLoadings reads back along with
			// every other column written here.
			values.put("loadingposition", ad.position);
			values.put("statisturl",ad.statisticUrl);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);
			values.put("duration", ad.duration);
			values.put("endtime", ad.endTime);
			result = database.insert("adloadingtable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: 插入adlogotable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertLogos(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			IconAd ad = (IconAd) list.get(i);

			ContentValues values = new ContentValues();
			// The columns written here are exactly those queryLogos reads.
			values.put("videoids", ad.videoIds);
			values.put("icon", ad.iconUrl);
			values.put("name", ad.name);
			values.put("location", ad.locationUrl);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);

			result = database.insert("adlogotable", null, values);
		}
		return result;

	}

	/******************************************************************************
	 * 功能描述: 插入adtitletable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertTitles(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}

		for (int i = 0, n = list.size(); i < n; i++)
		{
			ContentAd ad = (ContentAd) list.get(i);

			ContentValues values = new ContentValues();
			values.put("videoids", ad.videoIds);
			// name is stored under content, and queryTitles maps content back to name.
			values.put("content", ad.name);
			values.put("location", ad.locationUrl);
			values.put("statisturl", ad.statisticUrl);
			values.put("endtime", ad.endTime);
			values.put("THIRDCLICK", ad.thirdClick);
			values.put("THIRDSTA", ad.thirdStat);
			values.put("params", ad.params);

			result = database.insert("adtitletable", null, values);
		}
		return result;

	}
	
	/******************************************************************************
	 * 功能描述: 插入adthirdplatformtable表
	 * @param list
	 * @return
	 *****************************************************************************/
	private synchronized long insertThirdPlatforms(ArrayList<?> list)
	{
		long result = 0;
		if (list == null || database == null || (!database.isOpen()))
		{
			return result;
		}
		for (int i = 0, n = list.size(); i < n; i++)
		{
			ThirdPlatform ad = (ThirdPlatform) list.get(i);

			ContentValues values = new ContentValues();
			// These rows decide what getThirdPlatform returns and whether deleteRlmFrequency
			// removes the RLM frequency rows.
			values.put("cpid", ad.cpId);
			values.put("adplatform", ad.adPlatform);

			result = database.insert("adthirdplatformtable", null, values);
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: 清空广告数据库表
	 *****************************************************************************/
	public synchronized void clearAll()
	{
		if (database == null || (!database.isOpen()))
		{
			return;
		}

		// The clause 1 = 1 matches every row, so each of the nine ad tables is emptied.
		// adfrequencytable is left alone, so impression counts survive a clear.
		database.delete("adloadingtable", "1 = 1", null);
		database.delete("adbannertable", "1 = 1", null);
		database.delete("adcouplettable", "1 = 1", null);
		database.delete("adendingtable", "1 = 1", null);
		database.delete("adfloatingtable", "1 = 1", null);
		database.delete("adimagetable", "1 = 1", null);
		database.delete("adlogotable", "1 = 1", null);
		database.delete("adtitletable", "1 = 1", null);
		database.delete("adthirdplatformtable", "1 = 1", null);
	}

	/******************************************************************************
	 * 功能描述: // 查询广告加载频次
	 * @param context
	 * @param videoId
	 *****************************************************************************/
	public synchronized boolean checkFrequency(Context context, int videoId)
	{
		// With no usable database the ad is allowed.
		boolean result = true;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		// 查询上次的频次
		Cursor curImage = database.rawQuery("select * from adfrequencytable where adtype = 'standingfloat' and videoid = "
				+ videoId, null);
		// No standingfloat row for this video, of any fromtype, means false: the ad has not been
		// recorded through recordFloatingAd or saveRlmFrequency. moveToNext also positions the
		// cursor on the first matching row for the reads below.
		if (curImage != null && (!curImage.moveToNext()))
		{
			curImage.close();
			result = false;
			return result;
		}
		SharedPreferences prefs = context.getSharedPreferences("adLogin",
				Context.MODE_PRIVATE);
		result = false;
		// 当前播放
		int cur_impressions = 0;
		int cur_frequencymax = 0;
		long cur_frequencytime = 0;
		Calendar cal = null;
		SharedPreferences.Editor editor = null;
		// 查询上次的频次
		if (curImage != null)
		{
			cur_impressions = curImage.getInt(curImage.getColumnIndex("impressions"));
			cur_frequencymax = curImage.getInt(curImage.getColumnIndex("frequencymax"));
			// Scaled by 1000 so it can be added to lastLogin in milliseconds; for example, 3600
			// becomes 3600000.
			cur_frequencytime = curImage.getLong(curImage.getColumnIndex("frequencytime")) * 1000;
			// 查询保存的时间
			long lastLogin = prefs.getLong("lastLogin", 0);
			long nowTime = System.currentTimeMillis();

			// A zero cap or a zero window means no limit: the method returns true without counting
			// or writing anything.
			if (cur_frequencymax == 0 || cur_frequencytime == 0)
			{
				result = true;
				curImage.close();
				return result;
			}

			// More than 24 hours after the stored lastLogin, a new period starts: lastLogin is
			// reset to today's local midnight and this showing counts as 1. For example, a reset
			// at 10:00 stores 00:00 of that day, so the next reset comes after midnight.
			if (nowTime - lastLogin > 86400000L)
			{
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.MILLISECOND, 0);
				editor = prefs.edit();
				editor.putLong("lastLogin", cal.getTimeInMillis());
				editor.commit();
				cur_impressions = 1;
				result = true;
			} else
			{
				// Within the period, once the window after lastLogin has passed, the count is set
				// to 0 and the call returns false until the next period starts. For example, with
				// lastLogin at midnight and a 3600-second window, the ad is blocked after 01:00.
				if (nowTime > Math.abs(cur_frequencytime + lastLogin))
				{
					cur_impressions = 0;
					result = false;
				} else
				{
					// Otherwise each call counts one impression and is allowed while the count
					// stays at or below frequencymax; with frequencymax 3, the fourth call in the
					// window returns false.
					cur_impressions++;
					if (cur_impressions > cur_frequencymax)
					{
						result = false;
					} else
					{
						result = true;
					}
				}
			}
			// An over-cap count is never written back, so the stored value stays at the cap and
			// every later call in the window computes cap+1 again and returns false.
			if (cur_impressions > cur_frequencymax)
			{
				curImage.close();
				return result;
			}

			ContentValues values = new ContentValues();
			values.put("impressions", cur_impressions);
			// This update changes every standingfloat row for the video, whatever its fromtype,
			// even though only the first row was read.
			database.update("adfrequencytable", values, "videoid = " + videoId
					+ " and adtype = 'standingfloat'", null);
			curImage.close();
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述: // 查找浮标广告并记录加载频次
	 * @param videoId
	 * @return FloatingAd
	 *****************************************************************************/
	public synchronized FloatingAd recordFloatingAd(int videoId, String type)
	{
		// 从数据库查询浮标广告
		FloatingAd standingad = null;
		// When the database is unavailable this is null, and the check below returns null as well.
		ArrayList<FloatingAd> standingadlist = queryFloatings();
		if (database == null || (!database.isOpen()))
		{
			return standingad;
		}
		// Only whether a row exists for this video and type matters; moveToFirst decides that
		// below.
		Cursor curImage = database.rawQuery("select * from adfrequencytable where videoid = "
				+ videoId + " and adtype = 'standingfloat' and fromtype = ?", new String[] { type });
		if (curImage == null)
		{
			// 查询频次为null
			return standingad;
		}
		// The first floating ad whose videoIds list contains this video id wins: its limits are
		// copied into the frequency table and it is returned. If no ad matches, the loop ends with
		// null.
		if (standingadlist != null)
		{
			for (int i = 0; i < standingadlist.size(); i++)
			{
				standingad = standingadlist.get(i);

				if (splitIds(standingad.videoIds).contains(String.valueOf(videoId)))
				{

					// 广告位ID匹配到
					// 保存浮标广告的加载频次
					// query adfrequencytable表中是否存在videoid
					if (curImage != null && curImage.moveToFirst())
					{
						// For an existing row only the limits and endtime are refreshed and
						// impressions are kept, so recording again does not reset the count. This
						// where clause matches on videoid and the caller's type, across all adtypes.
						ContentValues values = new ContentValues();
						values.put("frequencymax", standingad.frequencyMaxSize);
						values.put("frequencytime", standingad.frequencyTime);
						values.put("endtime", standingad.endTime);

						database.update("adfrequencytable", values, "videoid = " + videoId + " and fromtype = ?",
								new String[] { type });
					} else
					{
						ContentValues values = new ContentValues();
						// A new row starts at zero impressions, so checkFrequency counts from the
						// first showing.
						values.put("adtype", "standingfloat");
						values.put("videoid", videoId);
						values.put("impressions", 0);
						values.put("fromtype", type);
						values.put("frequencymax", standingad.frequencyMaxSize);
						values.put("frequencytime", standingad.frequencyTime);
						values.put("endtime", standingad.endTime);
						long result = database.insert("adfrequencytable",
								null, values);
					}
					// 跳出循环
					break;
				} else
				{
					// Cleared so that an unmatched last entry is not returned.
					standingad = null;
				}
			}
		}
		if (curImage != null)
		{
			curImage.close();
		}
		return standingad;
	}
	
	
	/******************************************************************************
	 * 功能描述: // 保存rlm广告加载频次
	 * @param standingad
	 * @return long
	 *****************************************************************************/
	public synchronized long saveRlmFrequency(FloatingAd standingad)
	{
		// Returns the number of updated rows when a row already exists, or the new row id (-1 on
		// failure) when one is inserted. It returns 0 for a null ad or an unavailable database.
		long result = 0;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		if (standingad == null) {
			return result;
		}
		// RLM rows are keyed by the ad's own id in the videoid column, which is the same column
		// that recordFloatingAd fills with video ids.
		Cursor curImage = database.rawQuery("select * from adfrequencytable where videoid = " + standingad.id + " and adtype = 'standingfloat' and fromtype = 'RLM'" , null);
		if (curImage != null && curImage.moveToNext())
		{
			ContentValues values = new ContentValues();
			values.put("frequencymax", standingad.frequencyMaxSize);
			values.put("frequencytime", standingad.frequencyTime);
			values.put("endtime", standingad.endTime);
			// As in recordFloatingAd, the impressions column is not touched, so refreshing the
			// limits keeps the current count.
			result = database.update("adfrequencytable", values,
					"videoid = " + standingad.id + " and fromtype = 'RLM'", null);
		} else
		{
			ContentValues values = new ContentValues();
			values.put("adtype", "standingfloat");
			values.put("videoid", standingad.id); // 写入广告ID
			values.put("impressions", 0);
			values.put("fromtype", "RLM");
			values.put("frequencymax", standingad.frequencyMaxSize);
			values.put("frequencytime", standingad.frequencyTime);
			values.put("endtime", standingad.endTime);
			result = database.insert("adfrequencytable", null, values);
		}
		if (curImage != null)
		{
			curImage.close();
		}
		return result;
	}

	/******************************************************************************
	 * 功能描述:查询所有浮标广告 
	 * @return ArrayList<FloatingAd>
	 *****************************************************************************/
	private synchronized ArrayList<FloatingAd> queryFloatings()
	{
		ArrayList<FloatingAd> result = null;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		Cursor cur = database.rawQuery("select * from adfloatingtable", null);
		if (cur == null)
		{
			return result;
		}
		if (cur != null)
		{
			// Any exception while reading rows is swallowed, and the list then holds only the rows
			// read before it.
			result = new ArrayList<FloatingAd>(cur.getCount());
			try
			{
				while (cur.moveToNext())
				{
					FloatingAd ad = new FloatingAd();
					ad.videoIds = cur.getString(cur.getColumnIndex("videoids"));
					ad.adUrl = cur.getString(cur.getColumnIndex("icon"));
					ad.name = cur.getString(cur.getColumnIndex("name"));
					ad.locationUrl = cur.getString(cur.getColumnIndex("location"));
					ad.frequencyMaxSize = cur.getInt(cur.getColumnIndex("frequencymax"));
					ad.frequencyTime = cur.getLong(cur.getColumnIndex("frequencytime"));
					ad.statisticUrl = cur.getString(cur.getColumnIndex("statisturl"));
					ad.params = cur.getString(cur.getColumnIndex("params"));
					ad.thirdClick = cur.getString(cur.getColumnIndex("THIRDCLICK"));
					ad.thirdStat = cur.getString(cur.getColumnIndex("THIRDSTA"));
					ad.endTime = cur.getLong(cur.getColumnIndex("endtime"));
					result.add(ad);
				}
			} catch (Exception e)
			{
			}
		}
		if (cur != null)
		{
			cur.close();
		}
		return result;
	}
	
	/******************************************************************************
	 * 功能描述: 按cpid查询第3方
	 * @param cpid
	 * @return String
	 *****************************************************************************/
	public synchronized String getThirdPlatform(String cpid)
	{
		// Null only when the database is unavailable. "GALMEVEL" is the fallback for a null cursor
		// or an unknown cpid. String.valueOf turns a null cpid into the text "null", and the first
		// matching row wins.
		String result = null;
		if (database == null || (!database.isOpen()))
		{
			return result;
		}
		// cpid is bound as a parameter rather than concatenated into the SQL.
		Cursor cur = database.rawQuery("select * from adthirdplatformtable where cpid = ?",
				new String[] { String.valueOf(cpid) });
		if (cur == null) 
		{
			result = "GALMEVEL";
			return result;
		}
		if (cur.moveToNext()) 
		{
			result = cur.getString(cur.getColumnIndex("adplatform"));
		}else
		{
			result = "GALMEVEL";
		}
		if (cur != null)
		{
			cur.close();
		}
		return result;
	}
	/******************************************************************************
	 * 功能描述: // 查询LoadingAd Ad广告
	 * @param videoId
	 * @return LoadingAd
	 *****************************************************************************/
	public LoadingAd findLoadingAd(int videoId)
	{
		// 从数据库查询Loading广告
		ArrayList<LoadingAd> result = queryLoadings();
		LoadingAd currentAd = null;
		if (result == null || result.size() <= 0)
		{
			return currentAd;
		}

		// Matching compares whole tokens from splitIds, so id 5 matches "3,5" but not "15" or "3,
		// 5".
		for (int i = 0; i < result.size(); i++)
		{
			if (splitIds(result.get(i).videoIds).contains(String.valueOf(videoId)))
			{
				currentAd = result.get(i);
				// The matched ad is stamped with the requested id, since its videoIds may list
				// several videos.
				currentAd.videoId = videoId;
				break;
			}
		}
		return currentAd;
	}
	/******************************************************************************
	 * 功能描述: //查询所有loading广告至缓存中
	 * @return ArrayList<LoadingAd>
	 *****************************************************************************/
	private synchronized ArrayList<LoadingAd> queryLoadings()
	{
		ArrayList<LoadingAd> result = null;
		if (database == null || (!database.isOpen()))
		{
			return null;
		}

		Cursor cur = database.rawQuery("select * from adloadingtable", null);
		if (cur == null)
		{
			return result;
		}
		if (cur != null)
		{
			// As in queryFloatings, a read error is swallowed and a partial list is returned; an
			// empty table yields an empty list rather than null.
			result = new ArrayList<LoadingAd>(cur.getCount());
			try
			{
				while (cur.moveToNext())
				{
					LoadingAd ad = new LoadingAd();
					ad.videoIds = cur.getString(cur.getColumnIndex("videoids"));
					ad.iconUrl = cur.getString(cur.getColumnIndex("icon"));
					ad.name = cur.getString(cur.getColumnIndex("name"));
					ad.locationUrl = cur.getString(cur.getColumnIndex("location"));
					ad.position = cur.getInt(cur.getColumnIndex("loadingposition"));
					ad.statisticUrl =  cur.getString(cur.getColumnIndex("statisturl"));
					ad.thirdClick = cur.getString(cur.getColumnIndex("THIRDCLICK"));
					ad.thirdStat = cur.getString(cur.getColumnIndex("THIRDSTA"));
					ad.params = cur.getString(cur.getColumnIndex("params"));
					ad.duration = cur.getInt(cur.getColumnIndex("duration"));
					ad.endTime = cur.getLong(cur.getColumnIndex("endtime"));
					result.add(ad);
				}
			} catch (Exception e)
			{
			}
		}
		if (cur != null)
		{
			cur.close();
		}
		return result;
	}
	
	// *****************查询所有台标广告**************************************
		/******************************************************************************
		 * 方法描述: findLogoAd 查询所有台标广告
		 * @param videoId
		 * @return IconAd
		 *****************************************************************************/
		public IconAd findLogoAd(int videoId)
		{
			// 从数据库查询台标广告
			IconAd currentAd = null;
			ArrayList<IconAd> result = queryLogos();
			if(result == null || result.size() <= 0 )
				return currentAd;
			// Same first-match rule as findLoadingAd, but the returned ad is not stamped with the
			// video id.
			for (int i = 0; i < result.size(); i++)
			{
				if (splitIds(result.get(i).videoIds).contains(String.valueOf(videoId)))
				{
					currentAd = result.get(i);
					break;
				}
			}
			return currentAd;
		}

		/*****************************************************************************
		 * 方法描述: queryLogos查询所有台标广告至缓存中
		 * @return ArrayList<IconAd>
		 *****************************************************************************/
		private synchronized ArrayList<IconAd> queryLogos()
		{
			ArrayList<IconAd> result = null;
			if (database == null || (!database.isOpen()))
			{
				return result;
			}
			Cursor cur = database.rawQuery("select * from adlogotable", null);
			if (cur == null)
			{
				return result;
			}
			if (cur != null)
			{
				// Columns read here mirror those written by insertLogos; any read error leaves a
				// partial list.
				result = new ArrayList<IconAd>(cur.getCount());
				try
				{
					while (cur.moveToNext())
					{
						IconAd ad = new IconAd();
						ad.videoIds = cur.getString(cur.getColumnIndex("videoids"));
						ad.iconUrl = cur.getString(cur.getColumnIndex("icon"));
						ad.name = cur.getString(cur.getColumnIndex("name"));
						ad.locationUrl = cur.getString(cur.getColumnIndex("location"));
						ad.statisticUrl = cur.getString(cur.getColumnIndex("statisturl"));
						ad.thirdClick = cur.getString(cur.getColumnIndex("THIRDCLICK"));
						ad.thirdStat = cur.getString(cur.getColumnIndex("THIRDSTA"));
						ad.params = cur.getString(cur.getColumnIndex("params"));
						ad.endTime = cur.getLong(cur.getColumnIndex("endtime"));
						result.add(ad);
					}
				} catch (Exception e)
				{
				}
			}
			if (cur != null)
			{
				cur.close();
			}
			return result;

		}

		// *************************查询所有标题广告*****************************
		/******************************************************************************
		 * 方法描述: findTitleAd 查询所有标题广告
		 * @param videoId
		 * @return ContentAd
		 *****************************************************************************/
		public ContentAd findTitleAd(int videoId)
		{
			// 从数据库查询标题广告
			ContentAd currentAd = null;
			ArrayList<ContentAd> result = queryTitles();
			if (result == null || result.size() <= 0)
				return currentAd;
			// Returns the first title ad whose videoIds contain the id, or null when there is
			// none.
			for (int i = 0; i < result.size(); i++)
			{
				if (splitIds(result.get(i).videoIds).contains(String.valueOf(videoId)))
				{
					currentAd = result.get(i);
					break;
				}
			}
			return currentAd;
		}

		/*****************************************************************************
		 * 方法描述: queryTitles查询所有标题广告至缓存中
		 * @return ArrayList<ContentAd>
		 *****************************************************************************/
		private synchronized ArrayList<ContentAd> queryTitles()
		{
			ArrayList<ContentAd> result = null;
			if (database == null || (!database.isOpen()))
			{
				return result;
			}
			Cursor cur = database.rawQuery("select * from adtitletable", null);
			if (cur == null)
			{
				return result;
			}
			if (cur != null)
			{
				// content is read back into name, matching how insertTitles stored it.
				result = new ArrayList<ContentAd>(cur.getCount());
				try
				{
					while (cur.moveToNext())
					{
						ContentAd ad = new ContentAd();
						ad.videoIds = cur.getString(cur.getColumnIndex("videoids"));
						ad.name = cur.getString(cur.getColumnIndex("content"));
						ad.locationUrl = cur.getString(cur.getColumnIndex("location"));
						ad.statisticUrl = cur.getString(cur.getColumnIndex("statisturl"));
						ad.thirdClick = cur.getString(cur.getColumnIndex("THIRDCLICK"));
						ad.thirdStat = cur.getString(cur.getColumnIndex("THIRDSTA"));
						ad.params = cur.getString(cur.getColumnIndex("params"));
						ad.endTime = cur.getLong(cur.getColumnIndex("endtime"));
						result.add(ad);
					}
				} catch (Exception e)
				{
				}
			}
			if (cur != null)
			{
				cur.close();
			}
			return result;
		}
		
	/******************************************************************************
	 * 功能描述: ["1,2,3,4,5"] 解析为 ArrayList
	 * @param ids
	 * @return
	 *****************************************************************************/
	private static ArrayList<String> splitIds(String ids)
	{
		ArrayList<String> adids = new ArrayList<String>();
		// split drops trailing empty strings and keeps spaces, so "1, 2," gives "1" and " 2". A
		// null ids throws NullPointerException, which reaches the find method's caller.
		String[] split = ids.split(",");
		for (int i = 0; i < split.length; i++)
		{
			adids.add(split[i]);
		}
		return adids;
	}

}
