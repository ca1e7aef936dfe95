/*
 * Runs on each change it is notified of and compares the music stream volume with
 * state.savedVolume. If they match while pending, armed and not forced, it sets restoreVolume and
 * clears pending. Otherwise, when audio is ready and the mic is in use, it forces the music volume
 * back to maximum.
 */
package com.syvimex.tens;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

public class VolumeObserver extends ContentObserver {
	private static final String TAG = "TENS";

	ImageView icon;
	SessionState state;
	Context context;
	AudioManager audio;
	private boolean pending=false;

	public VolumeObserver(Handler h, Context c, ImageView v, SessionState s) {
		super(h);
		icon=v;
		state=s;
		context=c;
		audio=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (state.savedVolume==audio.getStreamVolume(AudioManager.STREAM_MUSIC)){
			if (pending&&state.armed&&!state.forced){
				state.restoreVolume=true;
				pending=false;
			}
		}
		else if (state.audioReady&&state.useMic){
			if (Settings.debug) Log.w(TAG, "SettingsContentObserver: Audio will be set to Max");
			// FLAG_SHOW_UI shows the system volume panel, so the user sees the volume jump to
			// maximum.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC,audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_SHOW_UI);
    	}        	
	}

}
