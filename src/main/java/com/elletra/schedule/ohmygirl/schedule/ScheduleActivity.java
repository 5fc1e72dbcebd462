/*
 * Shows one month of schedule entries fetched from a web page and lists them through the inner
 * adapter. onCreate sets the current month, and the previous and next arrows shift that month and
 * call setCalendar. setCalendar builds the query URL, clears the rows and calls process. process
 * downloads and parses the page on a worker thread, turning each icon in a day cell into a
 * ListData row, and posts the rows back to the main thread. The arrows are disabled on each tap
 * and enabled again when getView draws a row.
 */
package com.elletra.schedule.ohmygirl.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elletra.schedule.ohmygirl.CheckWiFiMobile;
import com.elletra.schedule.ohmygirl.DialogAppExit;
import com.elletra.schedule.ohmygirl.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class ScheduleActivity extends Activity {

	/**
	 * The year and month are appended as query parameters, e.g. ?year=2015&month=03. The system
	 * property schedule.url, when set, points it at another server.
	 */
	private static String URL_PRIMARY = System.getProperty("schedule.url", "http://ohmy-girl.com/omg_official/schedule.php");
	private String url;
	private URL URL;
	private Source source;
	private ProgressDialog progressDialog;
	boolean backKey = false;
	
	/**
	 * Both hold Date-style values: year minus 1900 and a zero-based month. The arrows change only
	 * mm, which may go below 0 or above 11; setCalendar lets Date roll it into the right year each
	 * time, so yyyy itself never changes.
	 */
	int mm,yyyy;
	
	@Override
	protected void onStop() {
		super.onStop();
		// The dialog shown by process may still be open when the activity stops, so it is
		// dismissed here.
		if (progressDialog != null)
		{
			this.progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main);
		
		this.ScheduleList = (ListView) findViewById(R.id.listView);
		this.ScheduleAdapter = new ScheduleAdapter(this);
		this.ScheduleList.setAdapter(ScheduleAdapter); 

		Date date = new Date();
		// Date.getYear returns the year minus 1900 and getMonth counts from 0, the same form
		// setCalendar expects.
		yyyy = date.getYear();
		mm = date.getMonth();
		
		setCalendar(yyyy, mm);
		
		ImageView pre = (ImageView) findViewById(R.id.pre);
		pre.setOnTouchListener(new View.OnTouchListener() 
		{ 
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 			 
				{ 
				case MotionEvent.ACTION_DOWN: 
					break; 
				case MotionEvent.ACTION_UP: 
					// A disabled view does not pass touches to its OnTouchListener, so further
					// taps are ignored until getView enables the arrows again.
					findViewById(R.id.pre).setEnabled(false); 
					findViewById(R.id.next).setEnabled(false); 
					findViewById(R.id.pre).setClickable(false); 
					findViewById(R.id.next).setClickable(false);
					
					mm -= 1;
					setCalendar(yyyy, mm); 
					break; 
				} 
				return false;
			}
		});
		
		ImageView next = (ImageView) findViewById(R.id.next);
		next.setOnTouchListener(new View.OnTouchListener() 
		{ 
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{ 
				case MotionEvent.ACTION_DOWN: 
					break; 
				case MotionEvent.ACTION_UP: 
					findViewById(R.id.pre).setEnabled(false); 
					findViewById(R.id.next).setEnabled(false); 
					findViewById(R.id.pre).setClickable(false); 
					findViewById(R.id.next).setClickable(false);
					
					mm += 1;
					setCalendar(yyyy, mm); 
					break; 
				} 
				return false; 
			}
		});
	}
	
	/**
	 * Turns a Date-style year and month into the "yyyy. MM" label and the query URL, then fetches
	 * the month when online or shows the no-schedule row when offline.
	 */
	private void setCalendar(int year, int mm){
		Date date = new Date();
		// Day 15 exists in every month, so setting it before the month keeps a day such as the
		// 31st from spilling into the next month.
		date.setDate(15);
		date.setYear(year);
		date.setMonth(mm);
		
		// Values are read back after Date normalizes them; for example, year 115 with month 12
		// becomes January of 116, shown as "2016. 01", and month -1 becomes December of the year
		// before.
		int y = date.getYear();
		int m = date.getMonth();
		
		String yyyy = Integer.toString(y + 1900);
		// Single-digit months are padded, so "3" becomes "03" for both the label and the query.
		String MM = Integer.toString(m + 1); if (MM.length() == 1) MM = "0" + MM;
		
		((TextView) findViewById(R.id.now_month)).setText(yyyy + ". " + MM);
		
		// url is a field that the worker thread in process reads when it starts.
		url = URL_PRIMARY + "?year=" + yyyy + "&month=" + MM;
		
		boolean NetCheck = true;
        CheckWiFiMobile check = new CheckWiFiMobile(this);
        NetCheck = check.test();
        
        if (NetCheck == true)
        {
			try {
				// The old rows are cleared before the fetch so the new month's rows are not
				// appended to them, and the list is told at once.
				mListData.clear();
				ScheduleAdapter.notifyDataSetChanged();
				process();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        else
        {
			// Without a network the page can't be fetched: the no-schedule row replaces the old
			// month's rows, and drawing it enables the arrows again.
			mListData.clear();
			mListData.add(new ListData("", "", "", "", (String) getText(R.string.no_schedule)));
			ScheduleAdapter.notifyDataSetChanged();
        }
	}
	
	private void process() throws IOException 
	{	
		// The network work runs off the main thread and gathers the rows in its own list. The dialog
		// and the adapter refresh are posted to the main looper, and they run in the order they were
		// posted.
		Thread mthread = new Thread()
		{
			public void run()
			{
				// Rows are collected in this local list on the worker thread and handed over only
				// in the final post.
				final ArrayList<ListData> list = new ArrayList<ListData>();
				Handler mHandler01 = new Handler(Looper.getMainLooper());
		        mHandler01.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                progressDialog = ProgressDialog.show(ScheduleActivity.this, "", getText(R.string.get_schedule));
		            }
		        }, 0);
		        
				// If the URL or its stream cannot be opened, the exception is dropped and source
				// stays null, which leads to the no-schedule row below.
				source = null;
				try {
					URL = new URL(url);
					InputStream inputStream = URL.openStream();
					source = new Source(new InputStreamReader(inputStream,"utf-8"));
					source.fullSequentialParse();
				} catch (Exception e) {
					
				}
			
				String s_nodata = (String) getText(R.string.no_schedule);
				
				// The placeholder row has empty date fields, which getView draws with the no-data
				// layout.
				if(source == null || source.getAllElements("table").size()==0) //스케줄이 없는 경우
				{
					list.add(new ListData("", "", "", "", s_nodata));
				}
				else
				{
					// Only the first tbody is read; each of its td cells is one day of the
					// calendar.
					Element table_tbody = source.getAllElements("tbody").get(0);
					
					// Icons are counted across all cells, and a count of zero means the month has
					// no entries even though a table exists.
					int icon_cnt = 0;
					
					// 스케줄이 존재하는지 확인하는 부분 시작
					for(int i = 0; i < table_tbody.getAllElements("td").size(); i++)
					{
						for(int j = 0; j < table_tbody.getAllElements("td").get(i).getAllElements("img").size(); j++)
						{
							icon_cnt++;
						}
					}
					
					if(icon_cnt == 0)
					{
						list.add(new ListData("", "", "", "", s_nodata));
					}
					else
					{
						// The month prefix is the content of the first span in the first header
						// row, from character 5 on; each row's date becomes that prefix, a dash
						// and the two-digit day.
						String table_month = source.getAllElements("thead").get(0).getAllElements("tr").get(0).getAllElements("span").get(0).getContent().toString().substring(5);
						
						for(int i = 0; i < table_tbody.getAllElements("td").size(); i ++)
						{							
							try {
								Element table_td = table_tbody.getAllElements("td").get(i);
								// div
								Element table_div = table_td.getAllElements("div").get(0);
								
								// day
								String table_day = table_td.getAllElements("span").get(0).getContent().toString();
								// A one-character day such as "7" becomes "07".
								if (table_day.length() == 1) table_day = "0" + table_day;
								
								//icon
								for(int j = 0; j < table_div.getAllElements("img").size(); j ++)
								{
									Element table_img = table_div.getAllElements("img").get(j);
									
									// Time and content
									String data = table_img.getAttributeValue("data-legend");
									
									String time = "";
									String content = "";
									
									// The legend text splits at its first "<br />", 6 characters
									// long: for "Show<br />18:00" the content is "Show" and the
									// time is "18:00".
									int st_time_loc = data.indexOf("<br />");
									
									if (st_time_loc > -1)
									{
										time = data.substring(st_time_loc+6);
										content = data.substring(0, st_time_loc);

										time = time.replaceAll("(\r\n|\r|\n|\n\r)", "");
										time = time.replaceAll("<p style=\"margin: 0px\">", "");
										time = time.replaceAll("<div>", "");
										time = time.replaceAll("<b>", "");
										time = time.replaceAll("<br />", "");
										// After the listed literal tags, this removes any
										// remaining opening, closing or self-closing tag with a
										// letter name and optional attributes.
										time = time.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
									}
									else
									{						
										// With no "<br />", the whole legend is content and time
										// stays empty.
										content = data;
									}
									
									content = content.replaceAll("(\r\n|\r|\n|\n\r)", "");
									content = content.replaceAll("<p style=\"margin: 0px\">", "");
									content = content.replaceAll("<div>", "");
									content = content.replaceAll("<b>", "");
									content = content.replaceAll("<br />", "");
									content = content.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
									
									// Type
									String type = "";
									String type_val = table_img.getAttributeValue("src");
									// The type comes from an exact match on the icon's src path;
									// any other path gives "ETC".
									if(type_val.equals("/omg_official/img/schedule/icon_release.gif")) type = "Release";
									else if(type_val.equals("/omg_official/img/schedule/icon_magazine.gif")) type = "Magazine";
									else if(type_val.equals("/omg_official/img/schedule/icon_tv.gif")) type = "TV";
									else if(type_val.equals("/omg_official/img/schedule/icon_radio.gif")) type = "Radio";
									else if(type_val.equals("/omg_official/img/schedule/icon_concert.gif")) type = "Concert";
									else type = "ETC";
									
									String day = "";
									// The weekday comes from the cell index modulo 7, with index 0
									// as Sunday; for example, cell 8 gives 1, which is "Mon".
									int day_val = i % 7;
									if(day_val == 1) day = "Mon";
									else if(day_val == 2) day = "Tue";
									else if(day_val == 3) day = "Wed";
									else if(day_val == 4) day = "Thu";
									else if(day_val == 5) day = "Fri";
									else if(day_val == 6) day = "Sat";
									else if(day_val == 0) day = "Sun";
									
									String date = table_month + "-" + table_day;
									
									list.add(new ListData(date, day, type, time, content));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
					
				// This is posted after the list is filled. The rows reach mListData on the main
				// thread, where the adapter reads it, so the refresh and the dismiss see them all.
				Handler mHandler = new Handler(Looper.getMainLooper());
		        mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                try {
		                	mListData.addAll(list); ScheduleAdapter.notifyDataSetChanged(); progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
		        }, 0);
			}
		};
		mthread.start();
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean isInternetCon() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() == null || !manager.getActiveNetworkInfo().isAvailable() || !manager.getActiveNetworkInfo().isConnected())
			return false;
		else
			return true;
	}

	private ListView ScheduleList;    
	private ScheduleAdapter ScheduleAdapter = null;                     
	/**
	 * Changed only on the main thread: cleared or filled in setCalendar, and filled by the final
	 * post in process.
	 */
	ArrayList<ListData> mListData = new ArrayList<ListData>(); 
	
	/**
	 * Reads mListData directly, with no copy, and uses each row's position as its id.
	 */
	public class ScheduleAdapter extends BaseAdapter                                                  
	{                                                                                                                                                     
		private Context mContext = null;                                                  

		public ScheduleAdapter(Context context)
		{              
			mContext = context;              
		}              

		@Override              
		public int getCount()
		{                     
			return mListData.size();              
		}
					  
		@Override              
		public Object getItem(int position)
		{                     
			return mListData.get(position);              
		}              
		
		@Override              
		public long getItemId(int position)
		{                     
			return position;              
		}                          
		
		public View getView(int position, View convertView, ViewGroup parent)
		{                      
			ViewHolder holder; 
			ListData mData = mListData.get(position);                      
			
			// Only a first row with an empty date is drawn as the no-data row.
			if (position == 0 && mData.mDate.toString().equals("")) {
				
				holder = new ViewHolder();                       
	
				LayoutInflater inflater  = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.schedule_itemstyle_no_data, null); 
	
				holder.mContent = (TextView)convertView.findViewById(R.id.item_nocontent);
		
				convertView.setTag(holder);
	
				holder.mContent.setText(mData.mContent); 
				
				// Drawing any row enables both arrows again, which ends the lock set on each tap.
				findViewById(R.id.pre).setEnabled(true); 
				findViewById(R.id.next).setEnabled(true); 
				findViewById(R.id.pre).setClickable(true); 
				findViewById(R.id.next).setClickable(true);
			 }
	         else 
	         {
				holder = new ViewHolder();                       
				   
				LayoutInflater inflater  = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
				// A new row view is inflated on every call, and its holder is stored as the view's
				// tag.
				convertView = inflater.inflate(R.layout.schedule_itemstyle, null); 
		
				holder.mDate = (TextView)convertView.findViewById(R.id.item_date);
				holder.mDay = (TextView)convertView.findViewById(R.id.item_day);
				holder.mType = (TextView)convertView.findViewById(R.id.item_mark);
				holder.mTime = (TextView)convertView.findViewById(R.id.item_time);
				holder.mContent = (TextView)convertView.findViewById(R.id.item_content);
		
				convertView.setTag(holder);
	
				holder = (ViewHolder) convertView.getTag();                       
				
				// The date is shown in bold, the type in red and the time in blue through
				// Html.fromHtml; content is plain text.
				holder.mDate.setText(Html.fromHtml("<b>" + mData.mDate + "</b>"));          
				holder.mDay.setText(mData.mDay);          
				holder.mType.setText(Html.fromHtml("<font color=red>" + mData.mType + "</font>"));
				holder.mTime.setText(Html.fromHtml("<font color=blue>" + mData.mTime + "</font>"));
				holder.mContent.setText(mData.mContent); 
				
				findViewById(R.id.pre).setEnabled(true); 
				findViewById(R.id.next).setEnabled(true); 
				findViewById(R.id.pre).setClickable(true); 
				findViewById(R.id.next).setClickable(true);
	         }
				
			return convertView;              
		}                           
	}                                                 

    public class ViewHolder                
    {                           
    	public TextView mDate;                        
    	public TextView mDay;
    	public TextView mType;
    	public TextView mTime;
    	public TextView mContent;                        
    }                                                                     
    
    @Override
	 public void onBackPressed()
	 {
		 // As in MainActivity, back opens the exit dialog rather than finishing this tab's
		 // activity.
		 DialogAppExit exit = new DialogAppExit(this, this); exit.show(); 
	 }
}
