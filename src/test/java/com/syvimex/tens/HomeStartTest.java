/*
 * Starts Home under Robolectric and checks what a fresh start shows. The first test expects the
 * saved intensity and frequency to be lit on the right and left LED columns and the red dot to be
 * visible. The second test runs a full start and close with the audio-jack mode off and sends the
 * headphones-unplugged broadcast in between; it passes as long as nothing throws.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@After
	public void reset() {
		// Settings.audioMode is static and one test clears it, so it is set back after each test.
		Settings.audioMode = true;
	}

	@Test
	public void startShowsSavedLevelsAndNoDeviceDot() {
		// These values are written before the activity is built so that its start reads 5 and 9.
		// The right column should then be lit up to led05 and the left up to led09.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit()
				.putInt("intensity", 5).putInt("frequency", 9).commit();
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, home.findViewById(R.id.rightled05).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rightled06).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.leftled09).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.leftled10).getVisibility());
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
		controller.pause();
	}

	// a build without the audio-jack device (USB only) starts, hears headphones unplugged, goes to the background and closes
	@Test
	public void usbOnlyBuildStartsAndCloses() {
		Settings.audioMode = false;
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, controller.get().redDot.getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		ShadowLooper.idleMainLooper();
		controller.pause().resume().pause().stop().destroy();
	}
}
