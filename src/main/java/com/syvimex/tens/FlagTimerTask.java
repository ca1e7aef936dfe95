/*
 * Timer task that, when it fires, sets the timedOut flag on its owner's state object.
 */
package com.syvimex.tens;

import java.util.TimerTask;

class FlagTimerTask extends TimerTask {

	final AudioFocusHandler owner;

	FlagTimerTask(AudioFocusHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.state.timedOut = true;
	}
}
