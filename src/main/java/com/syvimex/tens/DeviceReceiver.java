/*
 * Reacts to USB attach, detach and permission broadcasts, and to audio-becoming-noisy and
 * headset-plug broadcasts, by updating state on the shared Home object. On attach it scans the
 * connected USB devices for the one matching both IDs. If permission is already held it hands that
 * device to Home.setDevice; otherwise it requests permission with a PendingIntent that comes back
 * here as the custom permission action, which rescans and sets the device once granted. Detach
 * stops the session, clears the device if it is the one removed, and may start Home's wait
 * runnable. The audio branches record or restore the music stream volume in deviceState and toggle
 * useMic.
 */
package com.syvimex.tens;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

class DeviceReceiver extends BroadcastReceiver {
	private static final String TAG = "TENS";
	/**
	 * A connected device counts as the target only when both its product and vendor ID equal these
	 * two values.
	 */
	private static final int PRODUCT_ID = 29032;
	private static final int VENDOR_ID = 8949;
	/**
	 * Custom action carried by the permission PendingIntent; the grant result reaches this
	 * receiver only if it is also registered for this action.
	 */
	private static final String ACTION_USB_ATTACH_PERMISSION = "othe.Attach.USB";

	/**
	 * Every field this receiver reads or writes lives on this object; the reference itself never
	 * changes after construction.
	 */
	final Home home;
	DeviceReceiver(Home h){
		home=h;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action= intent.getAction();
		if (Settings.debug) Log.v(TAG, "mUsbReceiver start");	        
		// Read once for every action, but only the detach branch uses it, to compare with the
		// device Home currently holds.
		UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
        	if (Settings.debug) Log.v(TAG, "mUsbReceiver: ACTION_USB_DEVICE_ATTACHED");	        	
           	// Copied into a list so the loop walks a snapshot of the manager's map values.
           	List<UsbDevice> deviceList = new ArrayList<UsbDevice>();
        	deviceList.addAll(home.usbManager.getDeviceList().values());
        	for (UsbDevice tiledev : deviceList) {
        		// Each matching device is handled, so with two matches the one later in map order
        		// makes the last setDevice or permission request.
        		if (tiledev.getProductId()==PRODUCT_ID && tiledev.getVendorId()==VENDOR_ID){
        			home.attachFlag=true;
        			if (Settings.debug) Log.v(TAG, "Searched Deivce:"+tiledev);	        	
        			// Built before the permission check, so Home holds this intent even when no
        			// request is made.
        			home.permissionIntent = PendingIntent.getBroadcast(home, 0, new Intent(ACTION_USB_ATTACH_PERMISSION), 0);
        			if (home.usbManager.hasPermission(tiledev))
        				home.setDevice(tiledev);
        			else{
        				home.usbManager.requestPermission(tiledev, home.permissionIntent);
        				home.permissionRequested=true;
        			}
        		}
        	}
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
        	if (Settings.debug) Log.v(TAG, "mUsbReceiver: ACTION_USB_DEVICE_DETACHED");	        	        	        	
        	// Runs on any detach, even of an unrelated USB device, before the detached device is
        	// compared with the held one.
        	home.stopSession();
        	// The null check keeps equals from being called on a missing held device.
        	if (home.usbDevice!=null){
        		if (home.usbDevice.equals(device)) {
        			home.setDevice(null);
        			home.permissionRequested=false;
        		}
    		}
 	        // This receiver only ever sets attachFlag to true, so once a matching attach has been
 	        // seen, later detaches no longer start the wait thread.
 	        if (!home.attachFlag)
 	       		new Thread(home.waitAttachRunnable).start();
        } else if (ACTION_USB_ATTACH_PERMISSION.equals(action)) {
	       	if (Settings.debug) Log.v(TAG, "ACTION_USB_ATTACH_PERMISSION");	        	        	
        	List<UsbDevice> deviceList = new ArrayList<UsbDevice>();
        	deviceList.addAll(home.usbManager.getDeviceList().values());
        	// The grant extra is not read; permission is re-checked with hasPermission on a fresh
        	// scan instead.
        	for (UsbDevice tiledev : deviceList) {
        		if (tiledev.getProductId()==PRODUCT_ID && tiledev.getVendorId()==VENDOR_ID){
    	        	if (Settings.debug) Log.v(TAG, "Searched Deivce:"+tiledev);	        	        	
    	        	if (home.usbManager.hasPermission(tiledev)) {
    	        		home.setDevice(tiledev);
        				if (Settings.loggerOn){
        					home.testLogger.captureLog("USB3");
        					// Advancing the index gives the next capture a different file name.
        					home.testLogger.fileIndex++;
        				}
    	        	}
    	        	else if (Settings.debug) {
    					home.permissionRequested=false;
    					if (Settings.resMode)
    						Toast.makeText(home, context.getString(R.string.NoPermissionMsg), Toast.LENGTH_SHORT).show();
    					else Toast.makeText(home, "Error!! no Permission", Toast.LENGTH_SHORT).show();
        				if (Settings.loggerOn) {
        					home.testLogger.captureLog("USB4");
        					home.testLogger.fileIndex++;
        				}
    	        	}
        		}
        	}
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			if (Settings.debug) Log.i(TAG, "ACTION_AUDIO_BECOMING_NOISY");	        	
			home.deviceState.useMic=false;
			if (Settings.debug) {
				home.deviceState.micVolume=home.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Log.i(TAG, "ACTION_AUDIO_BECOMING_NOISY : current volumn="+home.deviceState.micVolume);
			}
			// Restores the saved volume only while the logger popup is on screen.
			if (Settings.loggerOn && home.testLogger.popupWindow.isShowing()){
				home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, home.currentVolume, 0);
				if (Settings.debug) Log.i(TAG, "setStreamVolume(6):current, current="+home.currentVolume);	        						
			}
			if (Settings.audioMode) home.audioInterface.stopPlayback();
        } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// 0 means unplugged and 1 plugged; a missing extra gives -1 and falls to the default
			// case.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				// The first unplug only records the speaker volume and sets the flag; every later
				// unplug forces the volume to 0.
				if (!home.speakerMuted){
					home.deviceState.spkVolume=home.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					home.speakerMuted=true;
				}
				else{
					home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
					if (Settings.debug) Log.i(TAG, "setStreamVolume(7):0");
				}
				if (Settings.debug) Log.i(TAG, "ACTION_HEADSET_PLUG("+state+") : current volumn="+home.deviceState.micVolume);
				break;
			case 1:
				// The first plug only records the volume; later plugs restore it, e.g. a recorded
				// 9 is set back to 9.
				if (!home.micActive){
					home.deviceState.micVolume=home.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					home.micActive=true;
				}
				else{
					home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, home.deviceState.micVolume,0);
					if (Settings.debug) Log.i(TAG, "setStreamVolume(8):mic, _af.mic_current="+home.deviceState.micVolume+", _af.spk_current="+home.deviceState.spkVolume);
				}
				home.deviceState.useMic=true;
				break;
			default:
				Log.i(TAG, "I have no idea what the headset state is");
				break;
			}
        }
	}
}
