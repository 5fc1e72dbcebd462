/*
 * Shows a splash screen, then builds a three-tab screen whose tabs each host a whole activity: the
 * schedule, the video start screen and the app info screen. onCreate starts SplashActivity first,
 * inflates the layout and asks CheckWiFiMobile whether a network is available. Only when that
 * check passes does it request a banner ad, style the title bar and add the tabs. When offline,
 * the screen keeps the bare layout with no tabs. The back button opens DialogAppExit instead of
 * closing the activity.
 */
package com.elletra.schedule.ohmygirl;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elletra.schedule.ohmygirl.appInfo.AppInfoActivity;
import com.elletra.schedule.ohmygirl.schedule.ScheduleActivity;
import com.elletra.schedule.ohmygirl.video.StartActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity
{
	boolean backKey = false;
	
	public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // SplashActivity is started before setContentView, so it opens on top of this activity
        // while the tab screen is built beneath it.
        Intent i = new Intent(MainActivity.this, SplashActivity.class);
		startActivity(i);
		
        setContentView(R.layout.activity_main);
    
        boolean NetCheck = true;
        CheckWiFiMobile check = new CheckWiFiMobile(this);
        NetCheck = check.test();
        
        // Everything in this block depends on the network check; offline, no ad is requested, the
        // title keeps its layout styling and no tab is ever added.
        if (NetCheck == true)
        {
             //광고 ////////////////////////////////////////////////////////////////////////////////////
  		  	AdView adView = (AdView) this.findViewById(R.id.adView);
  		  	AdRequest adRequest = new AdRequest.Builder().build();
  		  	adView.loadAd(adRequest);

  		  	//상단 앱타이틀 /////////////////////////////////////////////////////////////////////////////
  		  	TextView apptitle = (TextView) findViewById(R.id.app_title);
  		  	apptitle.setTextColor(Color.parseColor("#FFF5EE"));
  		  	apptitle.setGravity(Gravity.CENTER);
  		  	apptitle.setTypeface(Typeface.SERIF , Typeface.ITALIC);
  		  	apptitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
  		  	apptitle.setShadowLayer(1, 2, 2, Color.parseColor("#fffec1"));
  		  	 
  		  	//탭 호스트 /////////////////////////////////////////////////////////////////
  	        TabHost tabHost = this.getTabHost();
  	        // Tabs are added in call order, so "tab1" (schedule) comes first, then "tab2" (video
  	        // start) and "tab3" (app info).
  	        setNewTab1(this, tabHost, "tab1", R.string.title_section1);
  	        setNewTab2(this, tabHost, "tab2", R.string.title_section2);
  	        setNewTab3(this, tabHost, "tab3", R.string.title_section3);
        }
    }
	
	/**
	 * Builds one tab whose content is ScheduleActivity launched from an intent; setNewTab2 and
	 * setNewTab3 follow the same steps with a different activity class.
	 */
	private void setNewTab1(Context context, TabHost tabHost, String tag, int title_id)
    {
        Intent intent = new Intent().setClass(this, ScheduleActivity.class);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        // The indicator view is inflated with the tab host's own context.
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title_id));
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }
	
	private void setNewTab2(Context context, TabHost tabHost, String tag, int title_id)
    {
        Intent intent = new Intent().setClass(this, StartActivity.class);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title_id));
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec); 
    }
	
	private void setNewTab3(Context context, TabHost tabHost, String tag, int title_id)
    {
        Intent intent = new Intent().setClass(this, AppInfoActivity.class);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title_id));
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }
	
	 /**
	  * Inflates tab_layout with no parent, puts the string resource in its label, and keeps the
	  * label's current typeface family while forcing it to bold.
	  */
	 private View getTabIndicator(Context context, int title)
	 {
	        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
	        TextView tv = (TextView)view.findViewById(R.id.textView);
	        tv.setText(title);
	        Typeface tf = tv.getTypeface();
	        tv.setTypeface(tf, Typeface.BOLD);
	        return view;
	 }

	 private long backKeyPressedTime = 0;
	 @Override
	 public void onBackPressed()
	 {
		 // Back shows the exit dialog, passing this activity as both arguments, rather than
		 // finishing directly.
		 DialogAppExit exit = new DialogAppExit(this, this); exit.show(); 
	 }
}
