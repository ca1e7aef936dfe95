/*
 * On click, raises Home's minute field by one, wrapping 60 to 00, and writes it back padded to two
 * digits.
 */
package com.syvimex.tens;

import android.view.View;

class IncrementMinuteListener implements View.OnClickListener {

	final Home home;

	IncrementMinuteListener (Home home) {
		this.home = home;
	}

	@Override
	public void onClick (View v) {
		int min = Integer.valueOf (home.minText.getText ().toString ()).intValue () + 1;
		if (min == 60)
			min = 0;
		home.minText.setText (String.format ("%02d", min));
	}

}
