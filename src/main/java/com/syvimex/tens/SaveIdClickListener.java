/*
 * Saves the mobile ID typed in the LogCapture popup. A blank ID shows an error alert and leaves
 * the popup open. Otherwise the popup closes, and a log directory named after the ID is created
 * under externalDir and given device info.
 */
package com.syvimex.tens;

import android.app.AlertDialog;
import android.view.View;

class SaveIdClickListener implements View.OnClickListener{
	final LogCapture owner;

	SaveIdClickListener(LogCapture o){
		owner = o;
    }
	
	@Override
	public void onClick(View v){
		if (owner.popupWindow != null){
      		owner.mobileId = owner.nameInput.getText().toString();
    		// Whitespace-only input counts as empty, but the untrimmed text is what stays in
    		// mobileId.
    		if (owner.mobileId.trim().isEmpty()){
               	new AlertDialog.Builder(owner.context)
                	.setCancelable(false)
         			.setIcon(R.drawable.error)
    				.setTitle("Mobile ID is empty!!")
    				.setMessage("Please input a unique ID for the device again")
    				.setPositiveButton("BACK",new EmptyIdDialogListener(this))
    				.create()
    				.show();
    			}
    		else{
    			owner.popupWindow.dismiss();
    			// stopRequested is cleared here, while the ID popup closes.
    			owner.stopRequested=false;
    			// For example, the ID A1 gives the path externalDir + "/A1". logDir must be set
    			// before createLogDir and writeDeviceInfo use it.
    			owner.logDir=owner.externalDir.toString()+"/"+owner.mobileId;
    			owner.createLogDir();
    			owner.writeDeviceInfo();
    		}
      	}
	}
}
