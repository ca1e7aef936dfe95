/*
 * Opens the used_times_buy screen from the used_times activity on click, the same as choice 0 in
 * BuyOptionClickListener but without a dialog or toast.
 */
package com.syvimex.tens;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class UsedTimesBuyOpenListener implements View.OnClickListener {
	final used_times usedTimesActivity;
	UsedTimesBuyOpenListener(used_times usedTimesActivity) {
		this.usedTimesActivity = usedTimesActivity;
	}
	@Override
	public void onClick(View arg0) {
		Log.i("TENS Used Time", "OPEN buy used time view");
		Intent i = new Intent();
		i.setClass(usedTimesActivity, used_times_buy.class);
		usedTimesActivity.startActivity(i);
	}		
}
