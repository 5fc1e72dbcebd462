/*
 * Each test() call asks the system ConnectivityManager afresh for the WiFi and mobile NetworkInfo
 * through the deprecated per-type lookup, so the answer follows the current connection and nothing
 * is cached.
 */
package com.elletra.schedule.ohmygirl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the schedule can be fetched: a WiFi or a mobile network must be connected.
 */
@SuppressWarnings("deprecation")
public class CheckWiFiMobile
{
	private Context mContext;
	
	public CheckWiFiMobile(Context context)
	{
		mContext = context;
	}
	
	public boolean test()
	{
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// getNetworkInfo gives null for a type the device lacks, and null counts as not connected.
		return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
	}
}
