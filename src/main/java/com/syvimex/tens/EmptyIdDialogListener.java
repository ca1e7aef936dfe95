/*
 * Empty handler for the BACK button of the empty-ID alert. The popup stays open for another entry.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

class EmptyIdDialogListener implements DialogInterface.OnClickListener{
	final SaveIdClickListener owner;

	EmptyIdDialogListener(SaveIdClickListener o){
		owner = o;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
