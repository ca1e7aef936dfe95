/*
 * Robolectric tests of Home's battery watch: a sticky ACTION_BATTERY_CHANGED is sent, the main
 * looper run, then the session, dialog and notification checked. At or below 20 % a running
 * session stops with a dialog and a start is refused; below 25 % while discharging, notification 1
 * appears and vibrates only when first shown, and charging removes it.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.syvimex.utility.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWatchTest {
	static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	@After
	public void reset() {
		// These static fields outlive the test, so each is put back.
		Home.usbReady = false;
		Home.slowSetOn = false;
		NotificationActivity.shown = false;
	}

	// the phone's sticky battery state, on a scale of 200 (level 40 is 20 %)
	static void battery(int level, int status) {
		// Sticky, so a Home built afterwards still receives the last state when it registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		ShadowLooper.idleMainLooper();
	}

	// start a session past the device check (the threshold is 20 %)
	static Home start() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Set after setup, so the power click gets past the device check.
		Home.usbReady = true;
		home.powerButton.performClick();
		ShadowLooper.idleMainLooper();
		return home;
	}

	@Test
	public void lowBatteryDuringSessionStopsItWithDialog() {
		battery(100, DISCHARGING);
		Home home = start();
		assertTrue(home.deviceState.running);

		// 40 of 200 is 20 %, the threshold itself, which already stops the session.
		battery(40, DISCHARGING);
		assertFalse(home.deviceState.running);
		assertFalse(home.powerButton.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Battery is at or below 20%. The TENS output has been stopped.",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void startBelowThresholdShowsDialogInstead() {
		// 38 of 200 is 19 %.
		battery(38, DISCHARGING);
		Home home = start();
		assertFalse(home.deviceState.running);
		assertEquals("Battery low", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void nearLowNotificationVibratesOnceAndOpensItsActivity() {
		battery(100, DISCHARGING);
		Home home = start();
		ShadowNotificationManager notes = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNull(notes.getNotification(1));

		// 48 of 200 is 24 %, below 25 %: the first notice vibrates; at 46 (23 %) it is updated
		// without vibration.
		battery(48, DISCHARGING);
		assertNotNull(notes.getNotification(1).vibrate);
		battery(46, DISCHARGING);
		assertNull(notes.getNotification(1).vibrate);
		assertTrue(home.deviceState.running);

		// Charging cancels the notice, so the next discharging level vibrates again.
		battery(46, BatteryManager.BATTERY_STATUS_CHARGING);
		assertNull(notes.getNotification(1));
		battery(44, DISCHARGING);
		Notification note = notes.getNotification(1);
		assertNotNull(note.vibrate);

		// The intent the notification would start; opening it shows the text, sets shown and
		// cancels the notice.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		assertEquals("Battery is below 25%. TENS output stops at 20%.",
				((TextView) shadowOf(activity).getContentView()).getText().toString());
		assertTrue(NotificationActivity.shown);
		assertNull(notes.getNotification(1));
		home.powerButton.performClick();
	}
}
