/*
 * Responds to headset jack changes. On insertion it warns if USB is already in use, runs Home's
 * pending task if the headset watcher reports a connection, and shows an error otherwise. On
 * removal it marks audio not ready and stops the session. It then unchecks both power buttons,
 * refreshes the notification, sends the current levels and cancels the second timer if one exists.
 */
package com.syvimex.tens;

import android.widget.Toast;

class HomeHeadsetListener implements
		com.syvimex.utility.HeadsetListener {

	final Home home;

	HomeHeadsetListener (Home home) {
		this.home = home;
	}

	@Override
	public void
			onHeadsetChanged (final int headsetInserted, final String headsetType, final int micEnabled) {
		if (Settings.debug) {
			Toast.makeText (home, "headSetListener: headsetOn=" + headsetInserted +
					", name=" + headsetType + ", micphoneOn=" + micEnabled, Toast.LENGTH_SHORT)
					.show ();
		}

		if (headsetInserted == 1) {
			// The insertion checks run while holding Home's lockObject, so they don't interleave
			// with other code that holds the same lock.
			synchronized (home.lockObject) {
				if (Home.usbReady)
					Toast.makeText (home, home.getString (R.string.USBConnectMsg1),
							Toast.LENGTH_LONG).show ();
				else if (home.headsetWatcher.isConnected ())
					home.runPendingTask ();
				else
					Toast.makeText (home, home.getString (R.string.USBErrMsg4),
							Toast.LENGTH_SHORT).show ();
			}
		} else {
			Toast.makeText (home, home.getString (R.string.AudioRemoveMsg), Toast.LENGTH_SHORT)
					.show ();
			// Reloads the saved recording mode, using 0 when none is stored.
			home.recMode = home.prefs.getInt ("REC_MODE", 0);
			home.redDot.setVisibility (home.visibleMode);
			home.deviceState.audioReady = false;
			home.deviceState.running = false;
			if (Settings.resMode) {
				home.largeMinSec.setVisibility (home.hiddenMode);
				home.largeMinSecB.setVisibility (home.hiddenMode);
			}
			home.powerButton.setChecked (false);
			home.powerButtonX.setChecked (false);
			home.updateNotification ();
			home.sendLevels (home.intensity, home.frequency);
			if (home.secondTimer != null) {
				home.secondTimer.cancel ();
				home.secondTimer.purge ();
			}
		}
	}
}
