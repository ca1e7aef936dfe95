/*
 * Callback that, on completion, runs Home's start action as if the power button had been clicked.
 */
package com.syvimex.tens;

class StartClickListener implements Callback {

	final Home home;

	StartClickListener (Home home) {
		this.home = home;
	}

	@Override
	public void onDone () {
		home.onClickStart (home.powerButton);
	}
}
