/*
 * Mirrors a seek bar into the home screen: each progress change shows as a percentage in the
 * status text and becomes the battery threshold.
 */
package com.syvimex.tens;

import android.widget.SeekBar;

class BatteryLevelSeekListener implements SeekBar.OnSeekBarChangeListener {

	final GroupClickListener groupListener;

	BatteryLevelSeekListener (GroupClickListener groupClickListener) {
		this.groupListener = groupClickListener;
	}

	@Override
	public void onProgressChanged (SeekBar arg0, int progress, boolean arg2) {
		// For example, progress 35 shows "35%"; the fromUser flag is ignored, so changes made from
		// code update the threshold too.
		groupListener.home.statusText.setText (new StringBuilder ().append (progress).append ("%")
				.toString ());
		groupListener.home.batteryThreshold = progress;
	}

	@Override
	public void onStartTrackingTouch (SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch (SeekBar arg0) {
	}
}
