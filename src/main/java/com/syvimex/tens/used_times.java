package com.syvimex.tens;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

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
	int weekOfYear;
	int dayCount;
	int leadingNonJudgeDays;
	int trailingNonJudgeDays;
	double[] dailyUsedSeconds = new double[31];
	int decimalPlaces = 0;
	int lowRemainSeconds = 2400;
	String[] weekDayNames = {};

	void updateTitle() {
	}

	void refreshData() {
	}
}
