/*
 * Shows the used time of stored sessions for one week, month or year, as viewMode picks. onCreate
 * wires the views and listeners, takes today's month, day and week from calendar, then calls
 * updateTitle and refreshData. refreshData queries RecordDatabase period by period, fills
 * dailyUsedSeconds and the counts of non-judged days, and builds the group and child lists. The
 * adapters it then creates get the activity itself, so these fields are set before they are built.
 */
package com.syvimex.tens;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used time statistics
 */
public class used_times extends Activity {
	String logTag = "TENS Used Time";
	AlertDialog dialog;
	ListView listView;
	TextView titleView;
	ExpandableListView expandableList;
	// 1 = day, 2 = week, 3 = month
	int viewMode = 1;
	Calendar calendar = Calendar.getInstance();
	int month;
	int dayOfMonth;
	int todayDayOfWeek;
	int weekOfMonth;
	int dayCount;
	int leadingNonJudgeDays;
	int trailingNonJudgeDays;
	/**
	 * One slot per judged day in mode 1, per week in mode 2 and per month in mode 3, so 31 covers
	 * at most 7, 6 or 12 entries.
	 */
	double[] dailyUsedSeconds = new double[31];
	int decimalPlaces = 0;
	int lowRemainSeconds = 2400;
	String[] weekDayNames = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.used_times);
		titleView = (TextView) findViewById(R.id.usedTitle);
		listView = (ListView) findViewById(R.id.usedList);
		expandableList = (ExpandableListView) findViewById(R.id.usedExpandList);
		titleView.setOnClickListener(new UsedTimesNextClickListener(this));
		listView.setOnItemClickListener(new UsedTimesItemClickListener(this));
		findViewById(R.id.usedClose).setOnClickListener(new UsedTimesCloseListener(this));
		findViewById(R.id.usedBuy).setOnClickListener(new UsedTimesBuyOpenListener(this));
		findViewById(R.id.usedMenu).setOnClickListener(new UsedTimesBuyClickListener(this));

		// Sunday first, as the adapters count DAY_OF_WEEK
		weekDayNames = Arrays.copyOfRange(new DateFormatSymbols().getShortWeekdays(), 1, 8);
		// Taken once here; refreshData tests each day and week against month to decide whether it
		// belongs to the shown period.
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
		updateTitle();
		refreshData();
	}

	/**
	 * Calendar.MONTH counts from 0, hence month + 1: a MONTH of 2 is shown as 3.
	 */
	void updateTitle() {
		int year = calendar.get(Calendar.YEAR);
		if (viewMode == 1) {
			titleView.setText(String.format("%d/%d Week %d", year, month + 1, weekOfMonth));
		} else if (viewMode == 2) {
			titleView.setText(String.format("%d/%d", year, month + 1));
		} else {
			titleView.setText(String.format("%d", year));
		}
	}

	void refreshData() {
		RecordDatabase db = new RecordDatabase(this).open();
		// _useDate holds date and time: a period runs from its first day up to the next period's day
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Works on a copy, so the walks below leave calendar at today.
		Calendar c = (Calendar) calendar.clone();
		List<String> groups = new ArrayList<String>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		dailyUsedSeconds = new double[31];
		dayCount = 0;
		leadingNonJudgeDays = 0;
		trailingNonJudgeDays = 0;
		if (viewMode == 1) {
			// the 7 days of the week; days outside the month are not judged
			c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
			// The line above moved c back to this week's Sunday: on a Wednesday, DAY_OF_WEEK is 4,
			// so it adds 1 - 4 = -3 days. Each of the 7 days gets a group, and one outside the
			// month keeps an empty session list.
			for (int i = 0; i < 7; i++) {
				List<Map<String, String>> sessions = new ArrayList<Map<String, String>>();
				groups.add(weekDayNames[i]);
				children.add(sessions);
				String from = df.format(c.getTime());
				boolean judged = c.get(Calendar.MONTH) == month;
				// Advancing before the query makes the next day's date the query's upper bound.
				c.add(Calendar.DAY_OF_MONTH, 1);
				if (!judged) {
					// Days outside the month before the first judged day are leading, those after
					// it trailing; dayCount grows only for judged days, so dailyUsedSeconds[0] is
					// the month's first shown day.
					if (dayCount == 0) leadingNonJudgeDays++; else trailingNonJudgeDays++;
					continue;
				}
				Cursor cursor = db.queryRecordsBetween(from, df.format(c.getTime()));
				while (cursor.moveToNext()) {
					int sec = cursor.getInt(cursor.getColumnIndex("_usenTimePeriod"));
					Map<String, String> child = new HashMap<String, String>();
					child.put("child1", cursor.getString(cursor.getColumnIndex("_useDate")));
					// 125 seconds gives "2 min : 5 sec".
					child.put("child2", String.format("%d min : %d sec", sec / 60, sec % 60));
					child.put("child3", "Freq : " + cursor.getInt(cursor.getColumnIndex("_usenFrequency")));
					child.put("child4", "Str : " + cursor.getInt(cursor.getColumnIndex("_useStrength")));
					sessions.add(child);
					dailyUsedSeconds[dayCount] += sec;
				}
				cursor.close();
				dayCount++;
			}
		} else {
			// 2: the weeks of the month (from Sunday, cut at the month's ends), 3: the months of the year
			if (viewMode == 2) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				// Days of the first week that fall in the previous month: a month starting on a
				// Tuesday (3) has 2.
				leadingNonJudgeDays = c.get(Calendar.DAY_OF_WEEK) - 1;
			} else {
				c.set(Calendar.DAY_OF_YEAR, 1);
			}
			do {
				String from = df.format(c.getTime());
				if (viewMode == 2) {
					// Jumps to the next Sunday: from a Tuesday (3) by 5 days, from a Sunday (1) by
					// 7.
					c.add(Calendar.DAY_OF_MONTH, 8 - c.get(Calendar.DAY_OF_WEEK));
					// A week running past the month ends at the next month's first day, which also
					// ends the loop.
					if (c.get(Calendar.MONTH) != month) c.set(Calendar.DAY_OF_MONTH, 1);
				} else {
					c.add(Calendar.MONTH, 1);
				}
				Cursor cursor = db.sumUsedTimeBetween(from, df.format(c.getTime()));
				cursor.moveToFirst();
				// The sum is read from the first column of the first row; each pass fills the next
				// slot.
				dailyUsedSeconds[dayCount++] = cursor.getDouble(0);
				cursor.close();
			} while (viewMode == 2 ? c.get(Calendar.MONTH) == month : dayCount < 12);
			// c is now the next month's first day, and the rest of its week is not judged: a
			// Thursday (5) gives 3, a Sunday gives (8 - 1) % 7 = 0.
			if (viewMode == 2) trailingNonJudgeDays = (8 - c.get(Calendar.DAY_OF_WEEK)) % 7;
		}
		db.close();

		listView.setAdapter(new UsedTimesAdapter(this, this));
		expandableList.setAdapter(new UsedTimesExpandableAdapter(this, this, groups, children));
		// Mode 1 shows days with their sessions in the expandable list; modes 2 and 3 show only
		// totals in the plain list.
		listView.setVisibility(viewMode == 1 ? View.GONE : View.VISIBLE);
		expandableList.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
	}
}
