/*
 * Opens a titled option dialog on the used_times activity when clicked. Labels come from the
 * UserTimeOptionMenu string array, and BuyOptionClickListener handles each selection. The dialog
 * is stored in the activity's dialog field before it is shown.
 */
package com.syvimex.tens;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class UsedTimesBuyClickListener implements View.OnClickListener {
	final used_times usedTimesActivity;
	UsedTimesBuyClickListener(used_times usedTimesActivity) {
		this.usedTimesActivity = usedTimesActivity;
	}
	@Override
	public void onClick(View arg0) {
		Log.i(usedTimesActivity.logTag, "action buy view");
		final CharSequence[] items = usedTimesActivity.getResources().getStringArray(R.array.UserTimeOptionMenu);
		AlertDialog.Builder _builder = new AlertDialog.Builder(usedTimesActivity);
		_builder.setTitle(usedTimesActivity.getResources().getString(R.string.SelMenuTitle));
		// The same items array goes to the handler so it can toast the label at the chosen index.
		_builder.setItems(items, new BuyOptionClickListener(this, items));
		usedTimesActivity.dialog = _builder.create();
		usedTimesActivity.dialog.show();
    }
}
