/*
 * On click, lowers Home's one-digit hour field by one, wrapping 0 to 9, and writes it back with no
 * padding.
 */
package com.syvimex.tens;

import android.view.View;

class DecrementTensListener implements View.OnClickListener {

	final Home home;

	DecrementTensListener (Home home) {
		this.home = home;
	}

	@Override
	public void onClick (View v) {
		int hour = Integer.valueOf (home.hourText.getText ().toString ()).intValue () - 1;
		if (hour < 0)
			hour = 9;
		home.hourText.setText (String.format ("%1d", hour));
	}

}
