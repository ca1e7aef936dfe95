/*
 * Turns each battery update into a percentage on Home and applies a low-battery policy around
 * batteryThreshold. While charging, it clears notification 1 and lets the next warning vibrate
 * again. While discharging, a running session at or below the threshold is stopped and a blocking
 * alert is shown. Otherwise, at or below threshold plus 5, notification 1 is posted or refreshed.
 * An unknown status changes nothing except the stored level.
 */
package com.syvimex.tens;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;

import com.syvimex.utility.NotificationActivity;

class HomeBatteryListener implements
		com.syvimex.utility.BatteryListener {

	final Home home;

	HomeBatteryListener (Home home) {
		this.home = home;
	}

	@Override
	public void onBatteryChanged (int batteryScale, int batteryLevel, int batteryStatus) {
		// For example, level 45 of scale 200 gives 22.5, which the cast truncates to 22.
		home.batteryLevel = (int) (((float) batteryLevel / (float) batteryScale) * 100f);
		if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
			home.notificationManager.cancel (1);
			home.notifyHandled = false;
		} else if ((batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) && (batteryStatus != BatteryManager.BATTERY_STATUS_UNKNOWN)) {
			if (home.deviceState.running && home.batteryLevel <= home.batteryThreshold) {

				home.deviceState.running = false;
				if (Settings.resMode) {
					home.largeMinSec.setVisibility (home.hiddenMode);
					home.largeMinSecB.setVisibility (home.hiddenMode);
				}
				home.resetSession ();

				// Not cancelable, so the dialog stays until its positive button is pressed;
				// BatteryDialogOkListener handles that press.
				new AlertDialog.Builder (home).setCancelable (false).setIcon (R.drawable.error)
						.setTitle (home.context.getString (R.string.BatteryLowTitle))
						.setMessage (String.format (home.getResources ()
								.getString (R.string.BatteryLowMsg), new StringBuilder ().append (
								home.batteryThreshold).append ("%").toString
								())).
						setPositiveButton (home.context.getString (R.string.backMsg),
								new BatteryDialogOkListener (this)).create ().show ();
			} else if (home.batteryLevel <= home.batteryThreshold + 5) {
				Intent intent = new Intent (home.context, NotificationActivity.class);
				intent.putExtra ("NOTIFICATION_ID", 1);
				intent.putExtra ("MSG", String.format (
						home.context.getString (R.string.BatteryLowNoteMsg),
						new StringBuilder ().append (home.batteryThreshold + 5).append ("%")
								.toString (), new StringBuilder ().append (home.batteryThreshold)
								.append ("%").toString
								()));
				// FLAG_UPDATE_CURRENT makes each repeat replace the extras of the existing pending
				// intent.
				PendingIntent pendingIntent = PendingIntent.getActivity (home, 0,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder (
						home)
						.setSmallIcon (R.drawable.icon_battery_low)
						.setTicker (home.context.getString (R.string.BatteryLowNoteTicker))
						.setContentInfo (home.context.getString (R.string.BatteryLowNoteInfo))
						.setContentTitle (
								home.context.getString (R.string.BatteryLowNoteTitle))
						.setContentIntent (pendingIntent)
						.setContentText (String.format (home.context
										.getString (R.string.BatteryLowNoteMsg),
								new StringBuilder ().append (home.batteryThreshold + 5).append ("%")
										.toString (),
								new StringBuilder ().append (home.batteryThreshold).append ("%")
										.toString ()))
						.setWhen (System.currentTimeMillis ());
				// Only the first notification after charging vibrates; the charging branch clears
				// notifyHandled again.
				if ( !home.notifyHandled) {
					home.notifyHandled = true;
					builder = builder.setVibrate (new long[] { 100, 250, 100, 500 });
				}
				Notification notification = builder.build ();
				// Uses the same id 1 as the cancel above, so each update replaces the single
				// notification.
				home.notificationManager.notify (1, notification);
			}
		}
	}
}
