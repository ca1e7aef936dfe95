/*
 * Reacts to audio-focus changes and incoming calls by stopping playback through the
 * ApplicationInterface and showing the icon view. On focus gain it sets the music stream to
 * maximum and starts a fresh one-second timer with a FlagTimerTask. On transient loss it restores
 * the saved mic or speaker volume. The shared SessionState's audioReady flag marks live playback
 * and is cleared whenever playback is stopped here. setListener must be called before a ringing
 * call arrives with notifyOnCall set, since listener is then called with no null check.
 */
package com.syvimex.tens;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldavik.ApplicationInterface;

import java.util.Timer;

public class AudioFocusHandler extends PhoneStateListener implements AudioManager.OnAudioFocusChangeListener{
	private static final String TAG = "TENS";

	ImageView icon;
	ApplicationInterface app;
	SessionState state;
	Context context;
	AudioManager audio;
	/**
	 * Holds at most one pending flag task and is replaced on every focus gain.
	 */
	Timer	timer;
	int maxVolume;
	private Callback listener;

	public AudioFocusHandler(Context c, ImageView v, ApplicationInterface i, SessionState s) {
		icon=v;
		app=i;
		state=s;
		context=c;
		audio=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume=audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setListener(Callback h) {
		listener=h;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (Settings.debug) Log.i(TAG, "onAudioFocusChange: focusChange=("+focusChange+")");
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);          			
				// Cancelling first means repeated gains within a second leave only the newest task
				// pending.
				if (timer!=null){
					timer.cancel(); 
					timer.purge();
				}
				timer = new Timer(); 
				timer.schedule(new FlagTimerTask(this), 1000);
				break;
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		    	// Restore the saved volume and stop playback
		    	if (state.useMic)
		    		audio.setStreamVolume(AudioManager.STREAM_MUSIC, state.micVolume, 0);
		    	else audio.setStreamVolume(AudioManager.STREAM_MUSIC, state.spkVolume, 0);
		    	// Guarding on audioReady keeps stopPlayback from being called twice for
		    	// back-to-back losses.
		    	if (state.audioReady) {
		    		icon.setVisibility(View.VISIBLE);
					app.stopPlayback();
					state.audioReady=false;
		    	}
		    	break;
		    // Permanent loss changes neither volume nor playback.
		    case AudioManager.AUDIOFOCUS_LOSS:
		    	break;
		}
		if (Settings.debug) Log.w(TAG, "onAudioFocusChange:"+focusChange);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (TelephonyManager.CALL_STATE_RINGING == state) {
			if (Settings.debug) Log.i(TAG, "onCallStateChanged:state = "+state+", incomingNumber="+incomingNumber);			
			// A ringing call stops playback or notifies the listener only in resMode.
			if (Settings.resMode){
				if (this.state.audioReady) {
					icon.setVisibility(View.VISIBLE);
					icon.setFocusable(false);
					this.state.audioReady=false;
					app.stopPlayback();
				}
				if (this.state.notifyOnCall) listener.onDone();
			}
		} 		
	}
}
