/*
 * Ends a running session on Home. It marks the device stopped and, in resMode, hides the large
 * timer views. It cancels the second timer and any poll timer, sends the current levels, unchecks
 * both power buttons and refreshes the notification. One second later it resets the clock text to
 * the preset time.
 */
package com.syvimex.tens;

import android.util.Log;

class TerminateTask implements Runnable {

	final Home home;

	TerminateTask (Home home) {
		this.home = home;
	}

	@Override
	public void run () {
		if (Settings.debug)
			Log.v ("TENS", "Terminate_TENS");

		home.deviceState.running = false;

		if (Settings.resMode) {
			home.largeMinSec.setVisibility (home.hiddenMode);
			home.largeMinSecB.setVisibility (home.hiddenMode);
		}

		home.secondTimer.cancel ();
		home.secondTimer.purge ();

		if (Settings.unusedFlag) {
		}

		if (home.pollTimer != null) {
			home.pollTimer.cancel ();
			home.pollTimer.purge ();
		}

		home.sendLevels (home.intensity, home.frequency);
		home.powerButton.setChecked (home.deviceState.running);
		home.powerButtonX.setChecked (home.deviceState.running);
		home.updateNotification ();

		home.uiHandler.postDelayed (new Runnable () {
			@Override
			public void run () {
				// For example, presetHour 1 and presetMin 30 show "1=" and "30=00 ".
				home.smallHour.setText (String.format ("%1d=", home.presetHour));
				home.largeMinSec.setText (String.format ("%02d=%02d ", home.presetMin, 0));
			}
		}, 1000);
	}
}
