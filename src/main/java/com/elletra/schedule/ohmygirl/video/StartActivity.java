/*
 * Shows the video_main layout and nothing more, and answers Back with the exit dialog, whose Yes
 * finishes this activity.
 */
package com.elletra.schedule.ohmygirl.video;

import android.app.Activity;
import android.os.Bundle;

import com.elletra.schedule.ohmygirl.DialogAppExit;
import com.elletra.schedule.ohmygirl.R;

public class StartActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
	}
	
	@Override
	public void onBackPressed()
	{
		DialogAppExit exit = new DialogAppExit(this, this); exit.show();
	}
}
