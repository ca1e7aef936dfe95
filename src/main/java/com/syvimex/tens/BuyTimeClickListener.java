/*
 * Dialog button handler that opens the used_times_buy activity from Home, then cancels the clicked
 * dialog.
 */
package com.syvimex.tens;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class BuyTimeClickListener implements DialogInterface.OnClickListener{
	private static final String TAG = "TENS";

	final Home home;

	BuyTimeClickListener(Home h){
		home = h;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (Settings.debug) Log.i(TAG, "OPEN buy used time view");
		Intent intent = new Intent();
		intent.setClass(home, used_times_buy.class);
		home.startActivity(intent);
		dialog.cancel();
	}
}
