/*
 * Advances a single-digit hour counter shown in a text view by one on each click.
 */
package com.syvimex.tens;

import android.view.View;

class CounterClickListener implements View.OnClickListener {

	final Home home;

	CounterClickListener (Home home) {
		this.home = home;
	}

	@Override
	public void onClick (View v) {
		// The shown text must parse as an integer or valueOf throws; 9 becomes 10 and wraps to 0,
		// keeping values 0 to 9.
		int hour = Integer.valueOf (home.hourText.getText ().toString ()).intValue () + 1;
		if (hour == 10)
			hour = 0;
		home.hourText.setText (String.format ("%1d", hour));
	}

}
