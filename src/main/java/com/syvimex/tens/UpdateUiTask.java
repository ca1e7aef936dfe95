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
		elapsedSeconds = home.useHour * 3600 + home.useMin * 60 + home.useSec;

		if (home.userTimeCharge && ( !Settings.skipRemainCheck)) {
			if (home.remainSeconds <= 0) {
				home.uiHandler.post (home.setupRunnable);
				home.useHour = 0;
				home.useMin = 0;
				home.useSec = 0;
				home.remainSeconds = 0;
				elapsedSeconds = 0;
			}
			if (elapsedSeconds >= home.remainSeconds) {
				home.uiHandler.post (home.setupRunnable);
				home.recordSession (true);
				Log.d ("TENS", "ShowBuyUseTimesMsg by Update_UI() ");
				home.showRemainTime (0);
			}
		}
		if ( !home.countDownMode) {
			home.smallHour.setText (String.format ("%1d=", home.prevHour));
			home.largeMinSec.setText (String.format ("%02d=%02d ", home.prevMin, home.prevSec));
			home.recordSession (false);
			if ((home.prevHour == 0) && (home.prevMin == 0) && (home.prevSec == 0)) {
				home.uiHandler.post (home.setupRunnable);
				home.recordSession (true);
			} else if ( !home.sessionState.running) {
				home.secondTimer.cancel ();
				home.secondTimer.purge ();
				home.sendLevels (home.intensity, home.frequency);
				home.powerButton.setChecked (false);
				home.powerButtonX.setChecked (false);
			}
		} else {
			if (( !Settings.countUpEnabled) && (home.useHour >= 10)) {
				home.useHour = 0;
			}
			home.smallHour.setText (String.format ("%1d=", home.useHour));
			home.largeMinSec.setText (String.format ("%02d=%02d ", home.useMin, home.useSec));

			if (Settings.countUpEnabled) {
				if ((home.useMin == 0) && (home.useSec == 0) && (home.useHour > 0)) {
					home.useHour = 0;
					home.uiHandler.post (home.setupRunnable);
					home.recordSession (true);
				} else
					home.recordSession (false);
			} else
				home.recordSession (false);
		}
	}
}
