// Stand-in for the ad SDK's banner, which is not rebuilt here: a plain View that keeps the
// request it is handed and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	/**
	 * The SDK's AdView exposes no such field.
	 */
	public AdRequest mAdRequest;
	
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void loadAd(AdRequest adRequest)
	{
		mAdRequest = adRequest;
	}
}
