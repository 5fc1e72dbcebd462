/*
 * Fills the version TextView by passing the package's versionName through the version format
 * string, and answers Back with the exit dialog.
 */
package com.elletra.schedule.ohmygirl.appInfo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elletra.schedule.ohmygirl.DialogAppExit;
import com.elletra.schedule.ohmygirl.R;

public class AppInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
		
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.app_version)).setText(getString(R.string.version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version label keeps whatever text the layout gave it.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Passing itself as the activity means Yes finishes this activity.
		DialogAppExit exit = new DialogAppExit(this, this); exit.show();
	}
}
