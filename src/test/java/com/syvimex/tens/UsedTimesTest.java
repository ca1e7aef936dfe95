/*
 * Checks the usage history screen: the week view with one group per day, opened from Home's drawer
 * after a session, and the zoom path from week to month to year and back down. Records are written
 * straight to RecordDatabase with a date-and-time string. The tests read the texts that the list
 * adapters build for rows, day groups and each group's first child. Days of the week are indexed
 * from Sunday as 0, using Calendar.DAY_OF_WEEK - 1.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UsedTimesTest {
	/**
	 * Gives the date part of the record's time string; insert appends the clock time after a
	 * space.
	 */
	final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	@After
	public void resetStatics() {
		// Both flags are static and the first test sets usbReady, so they are put back for later
		// tests.
		Home.usbReady = false;
		Home.slowSetOn = false;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static View row(used_times ut, int position) {
		return ut.listView.getAdapter().getView(position, null, ut.listView);
	}

	static View group(used_times ut, int position) {
		return ut.expandableList.getExpandableListAdapter().getGroupView(position, false, null, ut.expandableList);
	}

	static View child(used_times ut, int groupPosition) {
		return ut.expandableList.getExpandableListAdapter().getChildView(groupPosition, 0, true, null, ut.expandableList);
	}

	void insert(RecordDatabase db, Calendar c, String time, long sec) {
		db.insertUseRecord(day.format(c.getTime()) + " " + time, 20, 7, sec, 0, 0, 0, 0);
	}

	@Test
	public void sessionStoppedOnHomeShowsInTheWeekOpenedFromTheDrawer() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// the device check passed
		Home.usbReady = true;
		// The first call starts a session. The second call, made after the elapsed time is set by
		// hand, stops it and should leave a record of 25 min 30 s.
		home.onClickStart(null);
		// the countdown ran 25 min 30 s
		home.elapsedMin = 25;
		home.elapsedSec = 30;
		home.onClickStart(null);

		// Item 1 of the drawer opens the usage screen; its intent is read back and used to build
		// that screen.
		home.drawerLeft.performItemClick(null, 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		used_times ut = Robolectric.buildActivity(used_times.class, intent).setup().get();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals("25 min : 30 sec", text(group(ut, today), R.id.tvUsedTimes));
		View session = child(ut, today);
		assertEquals("25 min : 30 sec", text(session, R.id.DayValue));
		assertEquals("Freq : " + home.frequency, text(session, R.id.tvFreq));
		assertEquals("Str : " + home.intensity, text(session, R.id.tvStr));
	}

	@Test
	public void totalsInEachModeAndZoomPath() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// Picks a month six away from this one, so that neither today's records nor the days just
		// before and after month m fall into today's month.
		int m = (today.get(Calendar.MONTH) + 6) % 12;
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, m, 1);
		Calendar last = (Calendar) first.clone();
		last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.DAY_OF_MONTH, -1);
		Calendar after = (Calendar) last.clone();
		after.add(Calendar.DAY_OF_MONTH, 1);
		RecordDatabase db = new RecordDatabase(RuntimeEnvironment.getApplication()).open();
		// Two records at the very start and very end of today add up to 900 s, shown as 15 min.
		insert(db, today, "00:00:00", 600);
		insert(db, today, "23:59:59", 300);
		insert(db, first, "10:00:00", 1800);
		insert(db, last, "23:59:59", 3600);
		// next to month m, not in it
		insert(db, before, "23:59:59", 999);
		insert(db, after, "00:00:00", 999);
		db.close();

		used_times ut = Robolectric.buildActivity(used_times.class).setup().get();
		assertEquals("15 min : 0 sec", text(group(ut, today.get(Calendar.DAY_OF_WEEK) - 1), R.id.tvUsedTimes));

		// zoom out to the month and the year
		ut.titleView.performClick();
		assertEquals(year + "/" + (today.get(Calendar.MONTH) + 1), ut.titleView.getText().toString());
		ut.titleView.performClick();
		assertEquals("" + year, ut.titleView.getText().toString());
		assertEquals(View.VISIBLE, ut.listView.getVisibility());
		assertEquals(12, ut.listView.getAdapter().getCount());
		// The row index is the month number counted from 0. Today's month holds 900 s, and month m
		// holds 1800 + 3600 = 5400 s, shown as 1 hour : 30 min.
		assertEquals(" 0 hour : 15 min", text(row(ut, today.get(Calendar.MONTH)), R.id.tvUsedTimes));
		assertEquals(" 1 hour : 30 min", text(row(ut, m), R.id.tvUsedTimes));

		// into month m: its weeks, the first and last with fewer days to judge
		ut.listView.performItemClick(null, m, m);
		assertEquals(year + "/" + (m + 1), ut.titleView.getText().toString());
		int weeks = first.getActualMaximum(Calendar.WEEK_OF_MONTH);
		assertEquals(weeks, ut.listView.getAdapter().getCount());
		assertEquals("0 hour : 30 min", text(row(ut, 0), R.id.tvUsedTimes));
		// Counts the days of the month that fall in its first week: a month starting on Sunday (1)
		// has 7, and one starting on Saturday (7) has 1.
		int firstDays = 8 - first.get(Calendar.DAY_OF_WEEK);
		// Each judged day counts as 2400 s. With 3 days, the first week's 1800 s gives 100 * 1800
		// / 7200 = 25 %.
		assertEquals((int) (100 * 1800.0 / (firstDays * 2400)) + " %", text(row(ut, 0), R.id.tvPercent));
		assertEquals("1 hour : 0 min", text(row(ut, weeks - 1), R.id.tvUsedTimes));
		// Counts the days of the month in its last week, from Sunday up to the last day's weekday.
		int lastDays = last.get(Calendar.DAY_OF_WEEK);
		assertEquals((int) (100 * 3600.0 / (lastDays * 2400)) + " %", text(row(ut, weeks - 1), R.id.tvPercent));

		// into the last week: days after the month are not judged
		ut.listView.performItemClick(null, weeks - 1, weeks - 1);
		assertEquals(year + "/" + (m + 1) + " Week " + weeks, ut.titleView.getText().toString());
		assertEquals(View.VISIBLE, ut.expandableList.getVisibility());
		// If the month ends on a Tuesday (3), groups 0 to 2 belong to the month and 4 days trail
		// after it.
		assertEquals(7 - lastDays, ut.trailingNonJudgeDays);
		assertEquals("60 min : 0 sec", text(group(ut, lastDays - 1), R.id.tvUsedTimes));
		assertEquals(day.format(last.getTime()) + " 23:59:59", text(child(ut, lastDays - 1), R.id.DayDate));

		// back out to the month and into its first week
		ut.titleView.performClick();
		assertEquals(year + "/" + (m + 1), ut.titleView.getText().toString());
		ut.listView.performItemClick(null, 0, 0);
		assertEquals(year + "/" + (m + 1) + " Week 1", ut.titleView.getText().toString());
		assertEquals(firstDays, 7 - ut.leadingNonJudgeDays);
		assertEquals("30 min : 0 sec", text(group(ut, 7 - firstDays), R.id.tvUsedTimes));
		// Groups before the month's first day should show no time, even the day just before the
		// month that holds the 999 s record.
		for (int g = 0; g < 7 - firstDays; g++) {
			assertEquals("0 min : 0 sec", text(group(ut, g), R.id.tvUsedTimes));
		}
	}

	@Test
	public void buttonsCloseAndOpenTheBuyScreen() {
		used_times ut = Robolectric.buildActivity(used_times.class).setup().get();
		// Both the buy button and the menu's first item should start used_times_buy;
		// getNextStartedActivity takes each intent off the queue in turn.
		ut.findViewById(R.id.usedBuy).performClick();
		assertEquals(used_times_buy.class.getName(),
				shadowOf(ut).getNextStartedActivity().getComponent().getClassName());
		ut.findViewById(R.id.usedMenu).performClick();
		ut.dialog.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(used_times_buy.class.getName(),
				shadowOf(ut).getNextStartedActivity().getComponent().getClassName());
		ut.findViewById(R.id.usedClose).performClick();
		assertTrue(ut.isFinishing());
	}
}
