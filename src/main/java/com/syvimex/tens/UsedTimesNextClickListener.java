/*
 * Advances the used_times activity's view mode one step per click, from day to week to month, then
 * updates its title and reloads its data.
 */
package com.syvimex.tens;

import android.view.View;

class UsedTimesNextClickListener implements View.OnClickListener {
	final used_times usedTimesActivity;
	UsedTimesNextClickListener(used_times usedTimesActivity) {
		this.usedTimesActivity = usedTimesActivity;
	}
	@Override
	public void onClick(View v) {
		// The expandable list, list and title are disabled while the mode changes and re-enabled
		// at the end of the same call.
		usedTimesActivity.expandableList.setEnabled(false);
		usedTimesActivity.listView.setEnabled(false);
		usedTimesActivity.titleView.setEnabled(false);
		
		// view mode: 1 = day, 2 = week, 3 = month
		if(usedTimesActivity.viewMode == 1) {
			usedTimesActivity.viewMode = 2;
			usedTimesActivity.updateTitle();
			usedTimesActivity.refreshData();
		}
		else if(usedTimesActivity.viewMode == 2) {				
			usedTimesActivity.viewMode = 3;				
			usedTimesActivity.updateTitle();
			usedTimesActivity.refreshData();								
		}
		// Mode 3 or any other value changes nothing, but the views are still re-enabled; for
		// example, mode 2 becomes 3, and a further click leaves it at 3.
		usedTimesActivity.expandableList.setEnabled(true);
		usedTimesActivity.listView.setEnabled(true);
		usedTimesActivity.titleView.setEnabled(true);
	}		
}
