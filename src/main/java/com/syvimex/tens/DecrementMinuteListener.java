/*
 * On click, lowers Home's minute field by one, wrapping 00 to 59, and writes it back padded to two
 * digits.
 */
package com.syvimex.tens;

import android.view.View;

class DecrementMinuteListener implements View.OnClickListener {

	final Home home;

	DecrementMinuteListener (Home home) {
		this.home = home;
	}

	@Override
	public void onClick (View v) {
		int min = Integer.valueOf (home.minText.getText ().toString ()).intValue () - 1;
		if (min < 0)
			min = 59;
		home.minText.setText (String.format ("%02d", min));
	}

}
