/*
 * Item-click handler for the activity that keeps a reference to it but does nothing when an item
 * is tapped.
 */
package com.syvimex.tens;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final used_times_buy activity;

	ItemClickListener(used_times_buy activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
	}
}
