/*
 * Runs ScheduleServer on the port taken from the schedule.url system property. Then it builds
 * MainActivity, the splash from the intent MainActivity started, and each tab's activity from its
 * spec's intent, passing each to show(). show() prints the visible texts of the decor view
 * depth-first and renders it at its laid-out size into a PNG. The server is stopped in finally, so
 * a failing step still frees the port.
 */
package com.elletra.schedule.ohmygirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import server.ScheduleServer;

/**
 * Starts the app the way a phone would, with the schedule stand-in serving stubs/server/schedule.tsv:
 * MainActivity, the splash it asks for, then each tab's activity. Prints each screen's texts and
 * draws it to target/screens/NAME.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		HttpServer server = ScheduleServer.start(new URL(System.getProperty("schedule.url")).getPort(), Paths.get("stubs/server/schedule.tsv"));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			show("main", main);
			Intent splash = shadowOf(main).getNextStartedActivity();
			// The splash is built from MainActivity's own intent, so it gets the component and
			// extras it was asked for.
			show("splash", Robolectric.buildActivity(SplashActivity.class, splash).setup().get());
			
			TabHost tabHost = main.getTabHost();
			for (String tag : new String[] { "tab1", "tab2", "tab3" })
			{
				TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
				// Prints the tab's indicator label before its content activity is opened and
				// shown.
				System.out.println(tag + ": " + ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.textView)).getText());
				show(tag, open(shadowOf(spec).getContentAsIntent()));
			}
		} finally {
			server.stop(0);
		}
	}
	
	/**
	 * Builds the activity that a tab's intent names, as the phone's LocalActivityManager would, and
	 * lets its work on the main looper finish (the schedule's fetch runs on a thread of its own).
	 */
	static Activity open(Intent intent) throws Exception
	{
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Fifty rounds of a 20 ms sleep and an idle, about one second, let work the fetch thread
		// posts to the main looper run; a slower fetch is not waited for.
		for (int i = 0; i < 50; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
	
	private static void show(String name, Activity activity) throws Exception
	{
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(decor);
		
		// createBitmap throws on a zero width or height, so this needs the decor already laid out
		// by setup().
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// mkdirs does nothing when the folder exists; the quality of 100 is ignored for PNG, which
		// is lossless.
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
	
	private static void print(View view)
	{
		// isShown is false under any hidden ancestor, so only texts a user would see are printed,
		// in child order.
		if (view instanceof TextView && view.isShown()) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
