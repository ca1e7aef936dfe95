/*
 * Dialog click handler that holds a battery listener reference and performs no action of its own
 * when a button is clicked.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

class BatteryDialogOkListener implements
		DialogInterface.OnClickListener {

	final HomeBatteryListener batteryListener;

	BatteryDialogOkListener (HomeBatteryListener batteryListener) {
		this.batteryListener = batteryListener;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) { }
}
