/*
 * No-argument hook that AudioFocusHandler calls on a ringing call.
 */
package com.syvimex.tens;

public interface Callback{
	public void onDone();
}
