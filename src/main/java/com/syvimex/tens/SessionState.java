package com.syvimex.tens;

/**
 * State of the device and the session, shared by Home and its listeners
 */
public class SessionState {
	// 0 = one-byte protocol, 1 = two-byte protocol (key check)
	int deviceType = 0;
	boolean running = false;
	// the audio device passed its check
	boolean audioReady = false;
	boolean paused = false;
	boolean polarityChecked = false;
	// a headset with microphone is plugged
	boolean useMic = false;
	int micVolume = 0;
	int spkVolume = 0;
	int maxVolume = 0;
	int savedVolume = 0;
	boolean stopRequested = false;
	boolean registered = false;
	boolean notifyOnCall = false;
	boolean timedOut = false;
	boolean armed = false;
	boolean forced = false;
	boolean restoreVolume = false;
}
