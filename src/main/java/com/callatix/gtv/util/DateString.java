/*
 * Captures the current date and time once, in the GMT+8 zone, when the object is built, and the
 * getters return that fixed snapshot. It also formats the date as yyyy-MM-dd and turns the weekday
 * number into a Chinese weekday label.
 */
package com.callatix.gtv.util;

import java.util.Calendar;
import java.util.TimeZone;

public class DateString {

	private String mWay;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mtime;

	public DateString() {
		super();
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); 
		mYear = c.get(Calendar.YEAR);
		// Calendar counts months from 0, so one is added to give 1 to 12.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// 时间编码为 HHmm 形式的整数
		mtime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	public String getStringDate() {
		return mYear + "-" +formatTime(mMonth)+"-"+formatTime(mDay);
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public int getTime() {
		return mtime;
	}

	/**
	 * Calendar numbers weekdays 1 (Sunday) to 7. The label overwrites mWay, so later calls match
	 * no digit and return the same label.
	 */
	public String getStringWeek() {
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return "星期" + mWay;
	}

	/**
	 * Pads single-digit values with a leading zero, so 7 gives "07" and 12 stays "12".
	 */
	public static String formatTime(int value) {
		
		return value >= 10 ? value + "" : ("0" + value);
	}
}
