/*
 * Runs whole sessions on Home with a plugged-in, shadowed device: level buttons and slider drags,
 * the timer dialog, a countdown to its end with the stored usage record, and closing mid-session.
 * Before each test, a battery level of 80 out of 100 is broadcast as sticky and the saved
 * intensity 3, frequency 2 and timer of 1 minute are written, so each test starts from those
 * values. The tests compare ShadowTensConnection.levels with the frame expected after each step.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTensConnection.class)
public class UsbSessionTest {
	ActivityController<Home> controller;
	Home home;

	@Before
	public void start() {
		Home.usbReady = false;
		ShadowTensConnection.reset();
		// slowSetOn is static and the session test polls it, so each test begins with it off.
		Home.slowSetOn = false;
		// The broadcast is sticky so that a receiver registered later still gets this level of 80
		// out of 100.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit()
				.putInt("intensity", 3).putInt("frequency", 2).putInt("min", 1).commit();
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		// Skips the pause for the test that has already destroyed the activity.
		if (!home.isDestroyed()) {
			controller.pause();
		}
	}

	String notification() {
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	void click(int id) {
		home.findViewById(id).performClick();
		// Runs the work the click posted to the main looper, so that the asserts see its effects.
		ShadowLooper.idleMainLooper();
	}

	void drag(int id, int level) {
		// onTouch's yToLevel backwards, at the middle of the level's step
		float scaleY = home.screenHeight / 724f;
		int offset = ReflectionHelpers.getField(home, "actionBarOffset");
		float y = 576 * scaleY + offset - (level + 0.5f) * 31 * scaleY;
		View slider = home.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// The same point is used for down, move and up, making one whole gesture on the slider.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
		}
	}

	int led(int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void levelsMoveLedsSaveAndSend() throws Exception {
		UsbTens.plug(home, UsbTens.device());
		// From the saved 3 and 2, one press up on intensity and one down on frequency give 4 and
		// 1. The LEDs and the preferences should then show those values.
		click(R.id.strgp);
		click(R.id.freqm);
		assertEquals(View.VISIBLE, led(R.id.rightled04));
		assertEquals(View.INVISIBLE, led(R.id.rightled05));
		assertEquals(View.VISIBLE, led(R.id.leftled01));
		assertEquals(View.INVISIBLE, led(R.id.leftled02));
		assertEquals(4, home.prefs.getInt("intensity", 0));
		assertEquals(1, home.prefs.getInt("frequency", 0));
		// stopped: the device gets zeros
		assertArrayEquals(new byte[] {0x19, 0, 0, 0, 0, 0, 0, 0}, ShadowTensConnection.levels);

		// Cleared so that the assert after the drags shows the drags sent a frame of their own.
		ShadowTensConnection.levels = null;
		drag(R.id.strgbut, 9);
		drag(R.id.freqbut, 12);
		assertEquals(View.VISIBLE, led(R.id.rightled09));
		assertEquals(View.INVISIBLE, led(R.id.rightled10));
		assertEquals(View.VISIBLE, led(R.id.leftled12));
		assertEquals(View.INVISIBLE, led(R.id.leftled13));
		assertEquals(9, home.prefs.getInt("intensity", 0));
		assertEquals(12, home.prefs.getInt("frequency", 0));
		assertArrayEquals(new byte[] {0x19, 0, 0, 0, 0, 0, 0, 0}, ShadowTensConnection.levels);
	}

	@Test
	public void timerOpensOnlyUnlockedAndSetsPreset() throws Exception {
		click(R.id.timerbot);
		// Before any device is plugged in, the timer button opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		UsbTens.plug(home, UsbTens.device());
		click(R.id.timerbot);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView min = dialog.findViewById(R.id.mintext);
		assertEquals("01", min.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.sethourp).getVisibility());
		// From the saved 01, two presses down wrap past 00 to 59, and three presses up go to 00,
		// 01 and 02.
		dialog.findViewById(R.id.setminm).performClick();
		dialog.findViewById(R.id.setminm).performClick();
		assertEquals("59", min.getText().toString());
		dialog.findViewById(R.id.setminp).performClick();
		dialog.findViewById(R.id.setminp).performClick();
		dialog.findViewById(R.id.setminp).performClick();
		assertEquals("02", min.getText().toString());
		dialog.dismiss();
		ShadowLooper.idleMainLooper();

		assertEquals(2, home.prefs.getInt("min", 0));
		assertEquals("02=00 ", home.largeMinSec.getText().toString());
	}

	@Test
	public void sessionRampsUpRunsOutAndLeavesItsRecord() throws Exception {
		UsbTens.plug(home, UsbTens.device());
		click(R.id.powerbot);
		// the test ticks the countdown itself
		home.secondTimer.cancel();
		assertTrue(home.deviceState.running);
		assertEquals(home.getString(R.string.NotStatusPlugAndAct), notification());

		// slow start: PulseTask steps the level up from 0 every half second
		for (int i = 0; i < 200 && Home.slowSetOn; i++) {
			Thread.sleep(50);
		}
		assertFalse(Home.slowSetOn);
		assertArrayEquals(new byte[] {0x19, 0, 30, (byte) 152, 0, 0, 0, 0}, ShadowTensConnection.levels);

		// Each run stands for one second. Counting on from elapsedSec + 1 reaches the 60 seconds
		// of the one-minute preset, and at second 20 the display should show the 40 seconds left.
		CountdownTask tick = new CountdownTask(home);
		for (int s = home.elapsedSec + 1; s <= 60; s++) {
			tick.run();
			ShadowLooper.idleMainLooper();
			if (s == 20) {
				assertEquals("00=40 ", home.largeMinSec.getText().toString());
			}
		}

		assertFalse(home.deviceState.running);
		// the preset comes back a second after the end
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("01=00 ", home.largeMinSec.getText().toString());
		assertEquals(home.getString(R.string.NotStatusPlugAndIdle), notification());
		assertArrayEquals(new byte[] {0x19, 0, 0, 0, 0, 0, 0, 0}, ShadowTensConnection.levels);
		// The record should keep the levels the session ran at, intensity 3 and frequency 2, and
		// its length of 60 seconds.
		Cursor record = new RecordDbHelper(home).getReadableDatabase()
				.rawQuery("SELECT _useStrength, _usenFrequency, _usenTimePeriod FROM TensRecord", null);
		assertEquals(1, record.getCount());
		record.moveToFirst();
		assertEquals(3, record.getInt(0));
		assertEquals(2, record.getInt(1));
		assertEquals(60, record.getInt(2));
		record.close();
	}

	@Test
	public void closingTheAppMidSessionStopsTheDevice() throws Exception {
		UsbTens.plug(home, UsbTens.device());
		click(R.id.powerbot);
		assertTrue(home.deviceState.running);

		// Going straight through pause, stop and destroy while running is expected to leave the
		// device with the zero frame.
		controller.pause().stop().destroy();
		assertArrayEquals(new byte[] {0x19, 0, 0, 0, 0, 0, 0, 0}, ShadowTensConnection.levels);
	}
}
