/*
 * Long-press handler that takes no action; returning false reports the long click as not consumed,
 * so the view handles it normally.
 */
package com.syvimex.tens;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final used_times_buy activity;

	ItemLongClickListener(used_times_buy activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		return false;
	}
}
