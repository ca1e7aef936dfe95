/*
 * Click handler that, based on two Settings flags, zeroes the pass and check counters in
 * preferences and in memory, captures the test log, or both, then reports the result in a centered
 * long toast.
 */
package com.syvimex.tens;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ResetLogClickListener implements View.OnClickListener {

	final Home home;

	ResetLogClickListener (Home home) {
		this.home = home;
	}

	@Override
	public void onClick (View arg0) {
		// msg accumulates across both branches.
		String msg = "";
		if (Settings.countOn) {
			msg += home.context.getString (R.string.MsgReset0);
			home.prefsEditor.putInt ("PASS_COUNT", 0);
			home.prefsEditor.putInt ("CHECK_COUNT", 0);
			home.passCount = 0;
			home.checkCount = 0;
			// commit writes the zeroed counts synchronously before the toast appears.
			home.prefsEditor.commit ();

			// Cancelling the previous toast stops messages from queuing behind it.
			if (home.toast != null)
				home.toast.cancel ();
			home.toast = Toast.makeText (home, msg, Toast.LENGTH_LONG);
			home.toast.setGravity (Gravity.CENTER, 0, 50);
			home.toast.show ();
		}

		if (Settings.loggerOn) {
			home.testLogger.captureLog ("BUTTON");
			// When both flags are set, this toast replaces the first and shows both messages.
			msg += "the Log is saved.\n";
			if (home.toast != null)
				home.toast.cancel ();
			home.toast = Toast.makeText (home, msg, Toast.LENGTH_LONG);
			home.toast.setGravity (Gravity.CENTER, 0, 50);
			home.toast.show ();
		}
	}
}
