/*
 * Closes the used_times activity on click by logging under the activity's logTag and then calling
 * finish on it.
 */
package com.syvimex.tens;

import android.util.Log;
import android.view.View;

class UsedTimesCloseListener implements View.OnClickListener {
	final used_times usedTimesActivity;
	UsedTimesCloseListener(used_times usedTimesActivity) {
		this.usedTimesActivity = usedTimesActivity;
	}
	@Override
	public void onClick(View arg0) {
		Log.i(usedTimesActivity.logTag, "close used time view");
		usedTimesActivity.finish();
    }
}
