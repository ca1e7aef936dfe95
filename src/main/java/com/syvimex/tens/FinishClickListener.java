/*
 * Closes the owning activity when the attached view is clicked.
 */
package com.syvimex.tens;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final used_times_buy activity;

	FinishClickListener(used_times_buy activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Finish
		activity.finish();
	}
}
