/*
 * On long click, lowers Home's minute field by ten: adding 50 modulo 60 stays within 0 to 59, so
 * 05 becomes 55.
 */
package com.syvimex.tens;

import android.view.View;

class DecrementMinuteLongListener implements View.OnLongClickListener {

	final Home home;

	DecrementMinuteLongListener (Home home) {
		this.home = home;
	}

	@Override
	public boolean onLongClick (View v) {
		int min = (Integer.valueOf (home.minText.getText ().toString ()).intValue () + 50) % 60;
		home.minText.setText (String.format ("%02d", min));
		return true;
	}

}
