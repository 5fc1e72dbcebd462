/*
 * Tests ScheduleActivity against a local ScheduleServer. Each test writes its events to a temp
 * file, builds the activity and waits in drawn() for the fetch. It then compares screen()'s
 * flattened texts with label() and row(). Arrow presses go through touchUp(), which also checks
 * the list and the arrows while the reload is pending. All dates are relative to NOW, read once
 * when the class loads.
 */
package com.elletra.schedule.ohmygirl.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.elletra.schedule.ohmygirl.R;
import com.sun.net.httpserver.HttpServer;

import server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest
{
	private static final YearMonth NOW = YearMonth.now();
	private Path mData;
	private HttpServer mServer;
	
	@Before
	public void setUp() throws Exception
	{
		// A fresh file per test keeps each test's events apart; the server rereads it on every
		// request, so writing it later in open() is still in time.
		mData = Files.createTempFile("schedule", ".tsv");
		mServer = ScheduleServer.start(new URL(System.getProperty("schedule.url")).getPort(), mData);
	}
	
	@After
	public void tearDown() throws Exception
	{
		mServer.stop(0);
		Files.delete(mData);
	}
	
	@Test
	public void showsTheMonthsEventsAndDismissesTheProgress() throws Exception
	{
		// The second event falls in the next month, so only the first may show; the type tv must
		// become TV.
		ScheduleActivity activity = open(NOW.atDay(20) + "\ttv\t17:00\tMusic show", NOW.plusMonths(1).atDay(20) + "\tradio\t\tRadio");
		assertEquals(Arrays.asList(label(NOW), row(NOW.atDay(20), "TV", "17:00", "Music show")), screen(activity));
		// The latest dialog must be the fetch's ProgressDialog, hidden once the rows are drawn.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
	}
	
	@Test
	public void anEmptyMonthShowsNoSchedule() throws Exception
	{
		ScheduleActivity activity = open(NOW.plusMonths(1).atDay(20) + "\ttv\t17:00\tMusic show");
		// A month with no events must show a single no_schedule row after the label.
		assertEquals(Arrays.asList(label(NOW), activity.getString(R.string.no_schedule)), screen(activity));
	}
	
	@Test
	public void aPageThatCannotBeFetchedShowsNoScheduleAndNotTheLastMonth() throws Exception
	{
		ScheduleActivity activity = open(NOW.atDay(20) + "\ttv\t17:00\tMusic show");
		// With the server gone the next fetch fails, and the list must show no_schedule for the
		// new month rather than keep the current month's rows.
		mServer.stop(0);
		touchUp(activity, R.id.next);
		assertEquals(Arrays.asList(label(NOW.plusMonths(1)), activity.getString(R.string.no_schedule)), screen(activity));
		
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline the arrow must still move to the next month, show no_schedule and, as touchUp
		// checks, re-enable both arrows.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		touchUp(activity, R.id.next);
		assertEquals(Arrays.asList(label(NOW.plusMonths(2)), activity.getString(R.string.no_schedule)), screen(activity));
	}
	
	@Test
	public void arrowsCrossTheYearsEndAndWaitForTheNewMonth() throws Exception
	{
		// Last year's December is reached by pressing pre once per month of this year: in March
		// (value 3), three presses go to February, January, then December.
		YearMonth december = YearMonth.of(NOW.getYear() - 1, 12);
		YearMonth january = december.plusMonths(1);
		ScheduleActivity activity = open(december.atDay(24) + "\tconcert\t19:00\tConcert", december.atDay(31) + "\ttv\t\tCountdown", january.atDay(9) + "\tmagazine\t\tCover");
		for (int i = 0; i < NOW.getMonthValue(); i++)
		{
			touchUp(activity, R.id.pre);
		}
		assertEquals(Arrays.asList(label(december), row(december.atDay(24), "Concert", "19:00", "Concert"), row(december.atDay(31), "TV", "", "Countdown")), screen(activity));
		
		// One next press from December must reach January of the following year.
		touchUp(activity, R.id.next);
		assertEquals(Arrays.asList(label(january), row(january.atDay(9), "Magazine", "", "Cover")), screen(activity));
	}
	
	/**
	 * The legend without "<br />" is all content; tags are stripped from content and time; an icon
	 * that is not listed gives ETC; the weekday comes from the cell's place; one-digit days are padded.
	 */
	@Test
	public void parsesEachEventOfADayCell() throws Exception
	{
		LocalDate third = NOW.atDay(3);
		ScheduleActivity activity = open(third + "\tfanmeeting\t\t<b>Fan</b> sign", third + "\trelease\t<p style=\"margin: 0px\">18:00</p>\tNew <i>single</i>");
		assertEquals(Arrays.asList(label(NOW), row(third, "ETC", "", "Fan sign"), row(third, "Release", "18:00", "New single")), screen(activity));
	}
	
	private ScheduleActivity open(String... events) throws Exception
	{
		// Overwrites the temp file before the activity starts, so its first fetch sees exactly
		// these lines.
		Files.write(mData, Arrays.asList(events));
		return drawn(Robolectric.buildActivity(ScheduleActivity.class).setup().get());
	}
	
	/**
	 * Lifts a finger from an arrow: the list is told at once of the cleared rows, as its next layout
	 * fails otherwise, and both arrows are disabled until the new month's rows are drawn.
	 */
	private static void touchUp(ScheduleActivity activity, int arrow) throws Exception
	{
		// Only an ACTION_UP is sent, with no ACTION_DOWN before it, so the view is never pressed
		// and no click is performed; the arrow must act on the touch event itself.
		activity.findViewById(arrow).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Checked before drawn(), so it sees the state while the fetch is still pending.
		assertFalse(activity.findViewById(R.id.pre).isEnabled() || activity.findViewById(R.id.next).isEnabled());
		drawn(activity);
		assertTrue(activity.findViewById(R.id.pre).isEnabled() && activity.findViewById(R.id.next).isEnabled());
	}
	
	/**
	 * The fetch runs on its own thread and posts to the main looper: idles it, with a bound, until
	 * the rows are drawn, the arrows enabled and the progress dismissed.
	 */
	private static ScheduleActivity drawn(ScheduleActivity activity) throws Exception
	{
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// At most 250 rounds of 20 ms, about five seconds; on timeout it returns anyway and the
		// caller's assertions report what is on screen.
		for (int i = 0; i < 250; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			// A null latest dialog means no progress has been shown yet, so the loop keeps
			// waiting.
			if (list.getChildCount() > 0 && activity.findViewById(R.id.pre).isEnabled() && progress != null && !progress.isShowing()) break;
			Thread.sleep(20);
		}
		return activity;
	}
	
	/**
	 * The month's label, then each row's texts joined by "|".
	 */
	private static List<String> screen(ScheduleActivity activity)
	{
		ListView list = (ListView) activity.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		rows.add(((TextView) activity.findViewById(R.id.now_month)).getText().toString());
		for (int i = 0; i < list.getChildCount(); i++)
		{
			String text = "";
			// IDs that a row's layout lacks give null and are skipped, so each row joins only the
			// texts it has; the no_schedule row yields one text.
			for (int id : new int[] { R.id.item_date, R.id.item_day, R.id.item_mark, R.id.item_time, R.id.item_content, R.id.item_nocontent })
			{
				TextView view = (TextView) list.getChildAt(i).findViewById(id);
				// Only the first text found gets no separator; an empty time still adds its "|",
				// keeping the columns aligned.
				if (view != null) text += (text.isEmpty() ? "" : "|") + view.getText();
			}
			rows.add(text);
		}
		return rows;
	}
	
	private static String row(LocalDate date, String type, String time, String content)
	{
		// For the 3rd of March falling on a Friday, type TV and no time, this gives
		// 03-03|Fri|TV||content.
		String day = date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
		return String.format("%02d-%02d|%s|%s|%s|%s", date.getMonthValue(), date.getDayOfMonth(), day, type, time, content);
	}
	
	private static String label(YearMonth month)
	{
		// For month 7 of year Y this gives "Y. 07": a dot, a space and a two-digit month.
		return String.format("%d. %02d", month.getYear(), month.getMonthValue());
	}
}
