/*
 * Timer task that clears Home's backPressed flag when it fires.
 */
package com.syvimex.tens;

import java.util.TimerTask;

class ResetFlagTask extends
		TimerTask {

	final Home home;

	ResetFlagTask (Home home) {
		this.home = home;
	}

	@Override
	public void run () {
		home.backPressed = false;
	}
}
