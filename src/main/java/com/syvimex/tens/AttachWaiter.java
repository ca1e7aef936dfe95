/*
 * Polls once a second for one USB device matched by product and vendor ID. When it is found while
 * audio is not ready, permission is requested if needed and polling ends. While the logger popup
 * is missing or showing, scanning is skipped; once it closes, Home's USB receiver is registered a
 * single time. If audio is already playing, one toast is posted to the UI thread instead. The loop
 * also ends once home.paused or home.attachFlag is true.
 */
package com.syvimex.tens;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

class AttachWaiter implements Runnable{
	private static final String TAG = "TENS";
	private static final int PRODUCT_ID = 29032;
	private static final int VENDOR_ID = 8949;
	private static final String ACTION_USB_ATTACH_PERMISSION = "othe.Attach.USB";

	final Home home;

	AttachWaiter(Home h){
		home = h;
	}

	@Override
	public void run() {
		boolean wait_notify=false;
		if (Settings.debug) Log.v(TAG, "waitAttach");
		while (true){
			boolean pending=false;
			if (Settings.loggerOn){
				if (home.testLogger.popupWindow == null) pending = true;
				else if (home.testLogger.popupWindow.isShowing()) pending=true;
				else{
					if (!home.receiverRegistered){
						home.registerReceiver(home.usbReceiver, home.usbIntentFilter);
						home.receiverRegistered=true;
					}
				}
			}
			if (!pending){
				for (UsbDevice tiledev : home.usbManager.getDeviceList().values()) {
					if (tiledev.getProductId()==PRODUCT_ID && tiledev.getVendorId()==VENDOR_ID){
						if (home.deviceState.audioReady){
							// wait_notify is local to this run, so the toast appears once per
							// thread, not once per device scan.
							if (!wait_notify){//only show usb insert message one time while playing TENS
								home.uiHandler.post(new AttachToast(this));
								wait_notify=true;
							}
						}
						else{
							home.permissionIntent = PendingIntent.getBroadcast(home, 0, new Intent(ACTION_USB_ATTACH_PERMISSION), 0);
							if (!home.usbManager.hasPermission(tiledev)){
								home.usbManager.requestPermission(tiledev, home.permissionIntent);
								home.permissionRequested=true;	        
							}
							// The thread ends at the first matching device when audio is idle,
							// whether or not permission was already held.
							return;
						}
					}
				}

			}
			// Checked after each pass, so one pass runs even if already paused.
			if (home.paused||home.attachFlag) break;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; only the two flags do.
				e.printStackTrace();
			}
		}
		if (Settings.debug) Log.i(TAG, "waitAttach over");
	}
}
