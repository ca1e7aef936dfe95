/*
 * Drills the usage-history screen down one level when a list item is tapped. Month mode (3)
 * becomes week mode (2) for the tapped month, week mode becomes day mode (1) for the tapped week,
 * and day mode changes nothing. After a change it copies the calendar fields the adapter
 * highlights against, then updates the title and reloads data. The three controls are disabled for
 * the whole step.
 */
package com.syvimex.tens;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

class UsedTimesItemClickListener implements AdapterView.OnItemClickListener {
	final used_times usedTimesActivity;
	UsedTimesItemClickListener(used_times usedTimesActivity) {
		this.usedTimesActivity = usedTimesActivity;	
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// listview clicked action
		/*
		 * check current view mode and
		 * set next viewmode value if it is needed
		 * (1 = day, 2 = week, 3 = month)
		 * */
		usedTimesActivity.listView.setEnabled(false);
		usedTimesActivity.titleView.setEnabled(false);
		usedTimesActivity.expandableList.setEnabled(false);
		// Day mode is the deepest level, so the controls are enabled again and nothing else
		// changes.
		if(usedTimesActivity.viewMode == 1){
			usedTimesActivity.listView.setEnabled(true);
			usedTimesActivity.expandableList.setEnabled(true);
			usedTimesActivity.titleView.setEnabled(true);
			return;
		}
		else if(usedTimesActivity.viewMode == 2){
			usedTimesActivity.viewMode = 1;
			// Position 0 is week 1 of the month. The Sunday of the first week can fall in the
			// previous month, so day 1 is used for position 0 and Sunday for later weeks; for
			// example, position 2 selects the Sunday of week 3.
			usedTimesActivity.calendar.set(Calendar.WEEK_OF_MONTH, position+1);
			if(position == 0){
				usedTimesActivity.calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			else{
				usedTimesActivity.calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}			
		}
		else if(usedTimesActivity.viewMode == 3){
			usedTimesActivity.viewMode = 2;
			// Calendar.MONTH is zero-based, so position 0 is January; the date is moved to the
			// first of that month.
			usedTimesActivity.calendar.set(Calendar.MONTH, position);
			usedTimesActivity.month = position;
			usedTimesActivity.calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		
		// These cached fields are taken from the calendar after it is changed, and getGroupView
		// compares them when choosing highlight colours.
		usedTimesActivity.month =usedTimesActivity.calendar.get(Calendar.MONTH);
		usedTimesActivity.dayOfMonth =usedTimesActivity.calendar.get(Calendar.DAY_OF_MONTH);// dayOfMonth
		usedTimesActivity.todayDayOfWeek =usedTimesActivity.calendar.get(Calendar.DAY_OF_WEEK);
		usedTimesActivity.weekOfMonth=usedTimesActivity.calendar.get(Calendar.WEEK_OF_MONTH); 
		
		// The title is updated before refreshData rebuilds the list for the new mode and date.
		usedTimesActivity.updateTitle();
		usedTimesActivity.refreshData();	
		usedTimesActivity.listView.setEnabled(true);
		usedTimesActivity.expandableList.setEnabled(true);
		usedTimesActivity.titleView.setEnabled(true);
	}		
}
