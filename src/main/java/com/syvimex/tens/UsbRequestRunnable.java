package com.syvimex.tens;

import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;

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
		ByteBuffer data=ByteBuffer.allocate(1);
		UsbRequest request;
		request = new UsbRequest();
		request.initialize(home.usbConnection, home.usbEndpoint);
		request.close();
		if(Settings.debug) Log.v("TENS", "tWaitStatus Running");
	}
}
