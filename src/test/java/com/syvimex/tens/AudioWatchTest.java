/*
 * Robolectric tests of how Home stops and restores audio output on outside events: a ringing call,
 * becoming noisy and audio focus changes, with the music volume kept on plug and raised to maximum
 * while focus is held. Helpers set the state a passed check leaves and read the output's
 * AudioTrack play state through reflection.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioWatchTest {
	static final int MUSIC = AudioManager.STREAM_MUSIC;
	final Context app = RuntimeEnvironment.getApplication();
	final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	// play state of the audio output's track (ApplicationInterface > TensController > AudioIO)
	static int output(Home home) throws Exception {
		// getDeclaredField finds only fields declared in that exact class, so renaming or moving
		// any of the three fields breaks this walk.
		Object o = home.audioInterface;
		for (String name : new String[] { "controller", "audioIO", "track" }) {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o);
		}
		return ((AudioTrack) o).getPlayState();
	}

	// what a passed audio check leaves: the device ready and the output playing
	static void passed(Home home) throws Exception {
		// Sets the fields directly instead of running the check; the assert confirms playback
		// before each event.
		home.deviceState.audioReady = true;
		home.redDot.setVisibility(View.INVISIBLE);
		home.audioInterface.startPlayback();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, output(home));
	}

	static void stopped(Home home) throws Exception {
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, output(home));
		assertFalse(home.deviceState.audioReady);
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
	}

	@Test
	public void ringingCallStopsAudioOutput() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		passed(home);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
		// Runs the main-looper work posted for the call state change.
		ShadowLooper.idleMainLooper();
		stopped(home);
	}

	@Test
	public void closedAppNoLongerHearsCalls() throws Exception {
		// destroy comes before the call, so audioReady staying true shows the call no longer
		// reaches Home.
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		controller.pause().stop().destroy();
		home.deviceState.audioReady = true;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
		ShadowLooper.idleMainLooper();
		assertTrue(home.deviceState.audioReady);
	}

	@Test
	public void plugKeepsVolumeAndFocusLossGivesItBack() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		audio.setStreamVolume(MUSIC, 7, 0);
		audio.setWiredHeadsetOn(true);
		// A sticky plug with microphone, as the system sends it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		// the plug starts the audio check (it fails: no device answers)
		for (int i = 0; i < 400 && (home.progressDialog == null || home.progressDialog.isShowing()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertFalse(home.progressDialog.isShowing());
		// The failed check leaves the user's volume of 7 untouched.
		assertEquals(7, audio.getStreamVolume(MUSIC));

		passed(home);
		// The listener Home gave with its last focus request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// Focus gain raises music to its maximum, 15 here.
		assertEquals(15, audio.getStreamVolume(MUSIC));
		// the user turns the headset volume down: it goes back to maximum
		audio.setStreamVolume(MUSIC, 3, 0);
		// The change notice lets Home's observer see the lowered volume.
		app.getContentResolver().notifyChange(Uri.parse("content://settings/system/volume_music_headset"), null);
		ShadowLooper.idleMainLooper();
		assertEquals(15, audio.getStreamVolume(MUSIC));

		// A transient loss gives back the saved 7 and stops the output.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(7, audio.getStreamVolume(MUSIC));
		stopped(home);
	}

	@Test
	public void becomingNoisyStopsAudioOutput() throws Exception {
		// No passed state here: playback alone is enough for the noisy broadcast to stop it.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.audioInterface.startPlayback();
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		ShadowLooper.idleMainLooper();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, output(home));
	}
}
