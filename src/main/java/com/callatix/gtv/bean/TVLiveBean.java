/*
 * Holds a title, a date string and a time cut down to hours and minutes, plus that time as a
 * number.
 */
package com.callatix.gtv.bean;

public class TVLiveBean {
	private String title;
	private String time;
	private String date;
	private int intDate;
	
	public TVLiveBean(String title, String time,String date) {
		super();
		this.title = title;
		this.time = transformTime(time);
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getIntDate() {
		return intDate;
	}
	private String transformTime(String time)
	{
		// Takes the last space-separated token, so "x 20:30:00" gives "20:30" and intDate 2030,
		// and "x 08:05:00" gives 805. Input with no space makes substring(-1) throw, and a token
		// with no colon makes q[1] throw.
		int index = time.lastIndexOf(" ");
		String over = time.substring(index).trim();
		String[] q = over.split(":");
		String now = q[0]+":"+q[1];
		getIntDate(q[0],q[1]);
		return now;
	}
	private int getIntDate(String h,String m)
	{
		intDate = Integer.parseInt(h+m);
		return intDate;
	}
	
}
