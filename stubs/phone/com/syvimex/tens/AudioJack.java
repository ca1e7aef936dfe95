/* Stand-in for the audio-jack TENS device: a wired headset whose device answers on the microphone by echoing the command bytes it hears. */
package com.syvimex.tens;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the app's AudioTrack (stereo, 16 bit, 44100 Hz) at the pace a phone plays it, and answers on
 * the microphone (ShadowAudioRecord's source) at the pace a phone records it.
 * Command mode (right channel low,low,high,high each bit): the left channel carries AudioIO's line code,
 * 4 frames a bit, 1 = high,high,low,low, 0 = low,low,high,high; a 0 start bit, 8 data bits (least
 * significant first), a 1 stop bit; the device echoes each byte it hears in that code on the microphone,
 * 4 samples a bit, 1s while idle. Pulse mode (right channel high,high,low,low): a 1 on the left (the
 * channels agree) is pulse, a 0 is pause; {@link #pulse()} tells the last whole pulse and pause.
 * Tests that plug it run with {@code @Config(shadows = AudioJack.Track.class)}: it hands the track's
 * short writes to the audio-data listeners.
 */
public class AudioJack implements ShadowAudioTrack.OnAudioDataWrittenListener,
		ShadowAudioRecord.AudioRecordSource {
	// the microphone: a headset without the device hears nothing, a device may be wired inverted
	public static final int HEADSET = 0, DEVICE = 1, INVERTED = -1;
	static final int RATE = 44100, LEVEL = 30000;

	final int mic;
	volatile boolean plugged;
	volatile AudioTrack track;
	long playDue, micStart, micRead;
	// bytes heard, bytes to echo, microphone samples on their way
	final List<Integer> heard = new ArrayList<Integer>(), echo = new ArrayList<Integer>();
	final List<Short> line = new ArrayList<Short>();
	int bits = -1, value;
	int pulseRun, pauseRun, lastPulse, lastPause;

	public AudioJack(int mic) {
		this.mic = mic;
	}

	/** Plugs the headset: sets AudioManager's wired headset on and sends the sticky plug broadcast. */
	public AudioJack plug() {
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSource(this);
		micStart = System.nanoTime();
		micRead = 0;
		plugged = true;
		send(1);
		return this;
	}

	/** Pulls the plug: the phone plays on (to its speaker) and its own microphone hears nothing. */
	public void unplug() {
		plugged = false;
		send(0);
	}

	private void send(int state) {
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(state == 1);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("name", "TENS").putExtra("microphone", 1));
	}

	/** The bytes the device heard so far. */
	public synchronized List<Integer> heard() {
		return new ArrayList<Integer>(heard);
	}

	/** The last whole pulse and pause heard, in frames, or null. */
	public synchronized int[] pulse() {
		return lastPulse == 0 ? null : new int[] {lastPulse, lastPause};
	}

	/** Whether the app's track plays (which powers the device). */
	public boolean playing() {
		AudioTrack t = track;
		return t != null && t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Override
	public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
		int frames = data.length / 4;
		track = audioTrack;
		synchronized (this) {
			for (int f = 0; f + 3 < frames; f += 4)
				bit(data, f);
		}
		// plays in real time: the write returns when its frames are played
		long now = System.nanoTime();
		if (playDue < now)
			playDue = now;
		playDue += frames * 1000000000L / RATE;
		sleepUntil(playDue);
	}

	// 1 high, -1 low, 0 none
	private static int sample(byte[] data, int i) {
		int s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		return s > LEVEL / 2 ? 1 : (s < -LEVEL / 2 ? -1 : 0);
	}

	// one bit of 4 frames from frame f on channel c (0 left, 1 right): 1 = high,high,low,low, 0 = low,low,high,high, else -1
	private static int bitAt(byte[] data, int f, int c) {
		int s0 = sample(data, 2 * f + c), s1 = sample(data, 2 * f + 2 + c);
		int s2 = sample(data, 2 * f + 4 + c), s3 = sample(data, 2 * f + 6 + c);
		return s0 != 0 && s0 == s1 && s2 == -s0 && s3 == -s0 ? (s0 + 1) / 2 : -1;
	}

	// the right channel tells a command bit (its clock low,low,high,high) from a pulse-mode one (high,high,low,low)
	private void bit(byte[] data, int f) {
		int b = bitAt(data, f, 0), clock = bitAt(data, f, 1);
		// pulse mode: a 1 (the channels agree) is pulse, a 0 is pause
		int p = clock == 1 ? b : -1;
		if (clock != 0)
			b = -1;
		if (p == -1) {
			pulseRun = pauseRun = 0;
		} else if (p == 1) {
			if (pauseRun > 0) {
				lastPulse = pulseRun;
				lastPause = pauseRun;
				pulseRun = pauseRun = 0;
			}
			pulseRun += 4;
		} else if (pulseRun > 0) {
			pauseRun += 4;
		}
		if (b == -1 || !plugged || mic == HEADSET) {
			bits = -1;
		} else if (bits == -1) {
			if (b == 0) {
				bits = 0;
				value = 0;
			}
		} else if (bits < 8) {
			value |= b << bits++;
		} else {
			bits = -1;
			if (b == 1) {
				heard.add(value);
				echo.add(value);
			}
		}
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
		// samples arrive in real time; a recorder that fell behind keeps one read's worth
		long arrived = (System.nanoTime() - micStart) * RATE / 1000000000L;
		if (arrived - micRead > size)
			micRead = arrived - size;
		micRead += size;
		sleepUntil(micStart + micRead * 1000000000L / RATE);
		synchronized (this) {
			for (int i = 0; i < size; i++)
				buffer[offset + i] = (short) (mic * (plugged ? next() : 0));
		}
		return size;
	}

	// the device's line: echoed bytes, 1s while idle (powered by the app's playback), else silence
	private short next() {
		if (line.isEmpty()) {
			if (!echo.isEmpty()) {
				int v = echo.remove(0) | 0x200;
				code(1);
				code(0);
				for (int k = 0; k < 9; k++)
					code((v >> k) & 1);
			} else if (playing()) {
				code(1);
			} else {
				return 0;
			}
		}
		return line.remove(0);
	}

	private void code(int b) {
		short h = (short) LEVEL, l = (short) -LEVEL;
		if (b == 1) {
			line.add(h); line.add(h); line.add(l); line.add(l);
		} else {
			line.add(l); line.add(l); line.add(h); line.add(h);
		}
	}

	private static void sleepUntil(long due) {
		long ms = (due - System.nanoTime()) / 1000000L;
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** AudioTrack's short writes, handed on as the bytes Robolectric's audio-data listeners hear. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			byte[] bytes = new byte[size * 2];
			for (int i = 0; i < size; i++) {
				bytes[2 * i] = (byte) data[offset + i];
				bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
			}
			int written = native_write_byte(bytes, 0, bytes.length, format, blocking);
			return written < 0 ? written : written / 2;
		}
	}
}
