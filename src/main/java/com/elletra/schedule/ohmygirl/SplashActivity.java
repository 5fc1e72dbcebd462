/*
 * Shows the splash layout and posts finish() 2000 ms later on a Handler bound to the main looper;
 * nothing else ends it.
 */
package com.elletra.schedule.ohmygirl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shown on top of MainActivity while it builds its tabs, then closes itself.
 */
public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		}, 2000);
	}
}
