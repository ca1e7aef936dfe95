/*
 * Robolectric tests of Home's audio-jack path, with AudioJack.Track as the shadow of the output
 * track and AudioJack plugged as a device, an inverted device or a plain headset. Each test starts
 * Home, waits until the check's progress dialog has closed, then asserts on the saved REC_MODE,
 * deviceState, Settings.altMic, the red dot, the stream volume and what the jack heard or played.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The audio-jack device: its check (polarity, then identity) through the jack stand-in, and the pulse output behind it
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJack.Track.class)
public class AudioJackTest {
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Settings.altMic and Home.slowSetOn are static, so a value one test sets would otherwise
	 * carry into the next.
	 */
	@After
	public void reset() {
		Settings.altMic = false;
		Home.slowSetOn = false;
	}

	/**
	 * Up to 600 rounds of 50 ms, about 30 seconds; each round runs the work posted to the main
	 * looper while background threads go on, and the final assert fails the test on timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * progressDialog is null until the check shows it, so done means shown and closed again.
	 */
	private static Home checked(Home home) throws InterruptedException {
		await(() -> home.progressDialog != null && !home.progressDialog.isShowing());
		return home;
	}

	private Home start() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/**
	 * Written before Home starts, so the saved polarity is there when Home reads its preferences.
	 */
	private void savedPolarity(int recMode) {
		app.getSharedPreferences("SETTING", 0).edit().putInt("REC_MODE", recMode).commit();
	}

	@Test
	public void polarityCheckPassesThroughTheJackAndIsSaved() throws Exception {
		new AudioJack(AudioJack.DEVICE).plug();
		Home home = checked(start());

		assertEquals(1, home.prefs.getInt("REC_MODE", 0));
		assertTrue(home.deviceState.polarityChecked);
		assertFalse(Settings.altMic);
	}

	@Test
	public void identityCheckRunsToItsEndAndIsRefused() throws Exception {
		// A saved polarity of 1 leaves only the identity check to run.
		savedPolarity(1);
		Home home = start();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Set before the plug; the later assert checks that the check gives this volume back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		AudioJack jack = new AudioJack(AudioJack.DEVICE).plug();
		checked(home);

		// the saved polarity skips its check; the device answered the first command, then the second (no retry)
		List<Integer> heard = jack.heard();
		assertEquals(40, heard.size());
		// The first command and its answer fill the first 20 values; the second command starts at
		// index 20.
		assertEquals(Arrays.asList(0x19, 1), heard.subList(0, 2));
		assertEquals(Arrays.asList(0x19, 2), heard.subList(20, 22));
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
		assertFalse(home.deviceState.audioReady);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(jack.playing());
		// After a refused check the power button does not start a session.
		home.findViewById(R.id.powerbot).performClick();
		assertFalse(home.deviceState.running);
		assertFalse(home.powerButton.isChecked());
	}

	@Test
	public void invertedMicPassesOnTheOtherPolarity() throws Exception {
		new AudioJack(AudioJack.INVERTED).plug();
		Home home = checked(start());

		assertEquals(2, home.prefs.getInt("REC_MODE", 0));
		assertTrue(Settings.altMic);
	}

	@Test
	public void noAnswerFromTheMicFailsTheCheck() throws Exception {
		// The mic does not answer, so REC_MODE keeps its default 0.
		AudioJack jack = new AudioJack(AudioJack.HEADSET).plug();
		Home home = checked(start());

		assertEquals(0, home.prefs.getInt("REC_MODE", 0));
		assertFalse(home.deviceState.polarityChecked);
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
		assertFalse(jack.playing());
	}

	@Test
	public void sessionPulsesFollowTheTablesUntilUnplugged() throws Exception {
		// A sticky battery state of 90 %, so battery does not block the start.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
		app.getSharedPreferences("SETTING", 0).edit().putInt("intensity", 0).putInt("frequency", 15).commit();
		savedPolarity(1);
		AudioJack jack = new AudioJack(AudioJack.DEVICE).plug();
		Home home = checked(start());
		// the state a passed check leaves
		home.deviceState.audioReady = true;
		home.audioInterface.setOutputEnabled(false);
		home.audioInterface.startPlayback();

		home.findViewById(R.id.powerbot).performClick();
		assertTrue(home.deviceState.running);
		// strength 0: 12 pulse bits, frequency 15: 329 pause bits; 4 frames a bit
		await(() -> Arrays.equals(new int[] {12 * 4, 329 * 4}, jack.pulse()));
		home.findViewById(R.id.strgp).performClick();
		home.findViewById(R.id.freqm).performClick();
		// strength 1: 16, frequency 14: 439
		await(() -> Arrays.equals(new int[] {16 * 4, 439 * 4}, jack.pulse()));

		// Unplugging stops the session with a toast; the track stops later, hence the await.
		jack.unplug();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.AudioRemoveMsg), ShadowToast.getTextOfLatestToast());
		assertFalse(home.deviceState.running);
		assertFalse(home.powerButton.isChecked());
		await(() -> !jack.playing());
	}
}
