/*
 * Initializes a UsbRequest on the connection and endpoint held by Home, closes it at once, and
 * logs when debugging is on.
 */
package com.syvimex.tens;

import android.hardware.usb.UsbRequest;
import android.util.Log;

/*
 * USBリクエストの初期化
 */
 class UsbRequestRunnable implements Runnable {

	final Home home;

	UsbRequestRunnable(Home home) {
		this.home = home;
	}

	@Override
	public void run() {
		UsbRequest request;
		request = new UsbRequest();
		request.initialize(home.usbConnection, home.usbEndpoint);
		request.close();
		if(Settings.debug) Log.v("TENS", "tWaitStatus Running");
	}
}
