/*
 * Holds one schedule row as five display strings; an empty mDate marks the single "no schedule"
 * row.
 */
package com.elletra.schedule.ohmygirl.schedule;

public class ListData {
	public String mDate;
	public String mDay;
	public String mType;
	public String mTime;
	public String mContent;
	
	public ListData(String mDate, String mDay, String mType, String mTime, String mContent)
	{
		this.mDate = mDate;
		this.mDay = mDay;
		this.mType = mType;
		this.mTime = mTime;
		this.mContent = mContent;
	}
	
	public ListData(){ }
}
