package com.syvimex.tens;

import android.util.Log;

class TerminateTask implements Runnable {

	final Home home;

	TerminateTask (Home home) {
		this.home = home;
	}

	@Override
	public void run () {
		if (Settings.debugLog)
			Log.v ("TENS", "Terminate_TENS");

		home.sessionState.running = false;

		if (Settings.batteryFeature) {
			home.largeMinSec.setVisibility (home.hiddenVisibility);
			home.largeMinSecB.setVisibility (home.hiddenVisibility);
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
		home.powerButton.setChecked (home.sessionState.running);
		home.powerButtonX.setChecked (home.sessionState.running);
		home.updateNotification ();

		try {
			Thread.sleep (1000);
		} catch (InterruptedException e) {

			e.printStackTrace ();
		}

		home.smallHour.setText (String.format ("%1d=", home.resetHour));
		home.largeMinSec.setText (String.format ("%02d=%02d ", home.resetMin, 0));
	}
}
