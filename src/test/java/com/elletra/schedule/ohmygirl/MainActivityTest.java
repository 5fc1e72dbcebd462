/*
 * Robolectric tests of launch and the simple screens. They cover MainActivity's splash request, ad
 * request, title and three tabs, what changes offline, the splash timer, the video and info
 * screens, and the exit dialog. Each test builds its activity fresh through setup(). Network state
 * is changed on the ConnectivityManager shadow before building.
 */
package com.elletra.schedule.ohmygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import com.elletra.schedule.ohmygirl.appInfo.AppInfoActivity;
import com.elletra.schedule.ohmygirl.schedule.ScheduleActivity;
import com.elletra.schedule.ohmygirl.video.StartActivity;
import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launchAsksForTheSplashAndAddsThreeTabsInOrder()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity pops the intent MainActivity passed to startActivity; the splash
		// itself is not built here.
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The AdView here keeps whatever loadAd was given, so non-null means loadAd ran.
		assertNotNull(((AdView) main.findViewById(R.id.adView)).mAdRequest);
		assertEquals(Color.parseColor("#FFF5EE"), ((TextView) main.findViewById(R.id.app_title)).getCurrentTextColor());
		
		TabHost tabHost = main.getTabHost();
		String[] titles = { "Schedule", "Video", "App info" };
		Class<?>[] targets = { ScheduleActivity.class, StartActivity.class, AppInfoActivity.class };
		// setCurrentTab makes each spec current in turn so its shadow can be read; index i lines
		// up with titles and targets.
		for (int i = 0; i < 3; i++)
		{
			tabHost.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
			TextView label = (TextView) spec.getIndicatorAsView().findViewById(R.id.textView);
			assertEquals(titles[i], label.getText().toString());
			assertEquals(Typeface.BOLD, label.getTypeface().getStyle());
			assertEquals(targets[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
	}
	
	@Test
	public void launchWithoutANetworkShowsTheBareLayout()
	{
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null NetworkInfo for both types is what CheckWiFiMobile.test() reports as offline.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Offline, the splash is still started, while the ad request and the tabs are skipped; the
		// absent tab1 spec shows the tabs were skipped.
		assertNotNull(shadowOf(main).getNextStartedActivity());
		assertNull(((AdView) main.findViewById(R.id.adView)).mAdRequest);
		assertNull(shadowOf(main.getTabHost()).getSpecByTag("tab1"));
	}
	
	@Test
	public void splashClosesItselfAfterADelay()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		// Advances the main looper's clock by two seconds, which runs the finish() the splash
		// posted with a 2000 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
	}
	
	@Test
	public void videoTabShowsItsScreen()
	{
		StartActivity video = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The content view's first child is taken as the layout's text, which must read
		// R.string.video.
		TextView text = (TextView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(video.getString(R.string.video), text.getText().toString());
	}
	
	@Test
	public void appInfoShowsTheManifestVersion()
	{
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
	}
	
	@Test
	public void backAsksBeforeClosingTheApp()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		// The latest alert dialog must be the one onBackPressed just showed, and of type
		// DialogAppExit.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit instanceof DialogAppExit && exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal the click posted run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		
		// A second Back shows a new dialog, and its Yes must leave MainActivity finishing.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
