/*
 * Shows a short toast on the waiter's Home activity: a resource string when Settings.resMode is
 * set, otherwise a fixed English message.
 */
package com.syvimex.tens;

import android.widget.Toast;

class AttachToast implements Runnable{
	final AttachWaiter attachTask;
	AttachToast(AttachWaiter t){
		attachTask=t;
	}
	@Override
	public void run() {
		if (Settings.resMode) Toast.makeText(attachTask.home, attachTask.home.context.getString(R.string.USBConnectMsg1), Toast.LENGTH_SHORT).show();
		else Toast.makeText(attachTask.home, "Audio device is attached, USB device is disable.", Toast.LENGTH_SHORT).show();	        
	}
}
