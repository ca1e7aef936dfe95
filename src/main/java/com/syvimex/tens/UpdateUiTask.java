/*
 * Runs on each timer tick to refresh the session clock and decide when the session ends. With a
 * limited record, it ends the session once elapsed time reaches remainSeconds. When zeroStart is
 * false, it counts down from the prev fields and stops at 0:00:00. When zeroStart is true, it
 * shows elapsed time: hours wrap back to 0 at 10, or in count-up mode the session ends at the
 * first whole hour.
 */
package com.syvimex.tens;

import android.util.Log;

class UpdateUiTask implements Runnable {

	final Home home;

	UpdateUiTask (Home home) {
		this.home = home;
	}

	@Override
	public void run () {
		int elapsedSeconds;
		// For example, 1 h 2 min 5 s gives 3725 seconds.
		elapsedSeconds = home.elapsedHour * 3600 + home.elapsedMin * 60 + home.elapsedSec;

		if (home.recordLimited && ( !Settings.skipRemainCheck)) {
			// An exhausted budget zeroes both counts, so the check below also passes, records the
			// session and shows a remaining time of 0.
			if (home.remainSeconds <= 0) {
				home.uiHandler.post (home.terminateRunnable);
				home.elapsedHour = 0;
				home.elapsedMin = 0;
				home.elapsedSec = 0;
				home.remainSeconds = 0;
				elapsedSeconds = 0;
			}
			if (elapsedSeconds >= home.remainSeconds) {
				home.uiHandler.post (home.terminateRunnable);
				home.recordSession (true);
				Log.d ("TENS", "ShowBuyUseTimesMsg by Update_UI() ");
				home.showRemainTime (0);
			}
		}
		if ( !home.zeroStart) {
			home.smallHour.setText (String.format ("%1d=", home.prevHour));
			home.largeMinSec.setText (String.format ("%02d=%02d ", home.prevMin, home.prevSec));
			// recordSession gets false on ordinary ticks and true wherever the session ends.
			home.recordSession (false);
			if ((home.prevHour == 0) && (home.prevMin == 0) && (home.prevSec == 0)) {
				home.uiHandler.post (home.terminateRunnable);
				home.recordSession (true);
			} else if ( !home.deviceState.running) {
				home.secondTimer.cancel ();
				home.secondTimer.purge ();
				home.sendLevels (home.intensity, home.frequency);
				home.powerButton.setChecked (false);
				home.powerButtonX.setChecked (false);
			}
		} else {
			if (( !Settings.countUpEnabled) && (home.elapsedHour >= 10)) {
				home.elapsedHour = 0;
			}
			home.smallHour.setText (String.format ("%1d=", home.elapsedHour));
			home.largeMinSec.setText (String.format ("%02d=%02d ", home.elapsedMin, home.elapsedSec));

			if (Settings.countUpEnabled) {
				// At the first whole hour, such as 1:00:00, the count-up session ends and the hour
				// is reset.
				if ((home.elapsedMin == 0) && (home.elapsedSec == 0) && (home.elapsedHour > 0)) {
					home.elapsedHour = 0;
					home.uiHandler.post (home.terminateRunnable);
					home.recordSession (true);
				} else
					home.recordSession (false);
			} else
				home.recordSession (false);
		}
	}
}
