package com.syvimex.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the headset jack and reports plug changes to a listener.
 */
public class HeadsetMonitor {
	private final Context context;
	private HeadsetListener listener;
	private BroadcastReceiver receiver;
	private boolean connected;

	public HeadsetMonitor(Context context) {
		this.context = context;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		connected = audioManager != null && audioManager.isWiredHeadsetOn();
	}

	/**
	 * Sets the listener and starts watching the jack.
	 */
	public void setListener(HeadsetListener listener) {
		this.listener = listener;
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, final Intent intent) {
				connected = intent.getIntExtra("state", 0) == 1;
				// report after the other receivers of this change (they save the volume first);
				// a headset already plugged at registration: report it after the caller's setup
				if (!isInitialStickyBroadcast() || connected) {
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (receiver != null)
								report(intent);
						}
					});
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	private void report(Intent intent) {
		if (listener != null)
			listener.onHeadsetChanged(intent.getIntExtra("state", 0),
					intent.getStringExtra("name"), intent.getIntExtra("microphone", 0));
	}

	/**
	 * @return true when a headset is plugged (as last seen)
	 */
	public boolean isConnected() {
		return connected;
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
