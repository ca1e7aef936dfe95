/*
 * Click handler that dismisses the LogCapture popup if one exists. A null popup is ignored.
 */
package com.syvimex.tens;

import android.view.View;

class CloseDialogListener implements View.OnClickListener{
	final LogCapture owner;
	CloseDialogListener(LogCapture o){
		owner=o;
	}	
	@Override
	public void onClick(View v) {
		if (owner.popupWindow != null) owner.popupWindow.dismiss();
	}
}
