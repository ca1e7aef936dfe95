/*
 * Dialog button handler with an empty body, so a click does nothing extra.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
	final Home home;
	DismissListener(Home h){
		home = h;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
