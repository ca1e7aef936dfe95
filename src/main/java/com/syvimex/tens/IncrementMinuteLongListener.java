/*
 * On long click, raises Home's minute field by ten modulo 60, so 55 becomes 05; returning true
 * consumes the long click.
 */
package com.syvimex.tens;

import android.view.View;

class IncrementMinuteLongListener implements View.OnLongClickListener {

	final Home home;

	IncrementMinuteLongListener (Home home) {
		this.home = home;
	}

	@Override
	public boolean onLongClick (View v) {
		int min = (Integer.valueOf (home.minText.getText ().toString ()).intValue () + 10) % 60;
		home.minText.setText (String.format ("%02d", min));
		return true;
	}

}
