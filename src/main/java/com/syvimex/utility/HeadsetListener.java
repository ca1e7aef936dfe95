package com.syvimex.utility;

/**
 * Receives headset plug changes from HeadsetMonitor.
 */
public interface HeadsetListener {
	/**
	 * inserted and mic are the broadcast's state and microphone extras, 0 when absent; inserted is
	 * 1 when plugged.
	 */
	void onHeadsetChanged(int inserted, String name, int mic);
}
