// Stand-in for the TENS hardware on USB: the device as Android lists it, plugged in the way Android tells the app.
package com.syvimex.tens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UsbTens {

	// The TENS device: one interface with one interrupt endpoint
	public static UsbDevice device() {
		return device(1, 3);
	}

	// A device with that many interfaces, each with one endpoint of that type (3 = interrupt)
	public static UsbDevice device(int interfaces, int endpointType) {
		Parcelable[] list = new Parcelable[interfaces];
		for (int i = 0; i < interfaces; i++) {
			UsbInterface usbInterface = ReflectionHelpers.callConstructor(UsbInterface.class,
					ClassParameter.from(int.class, i), ClassParameter.from(int.class, 0),
					ClassParameter.from(String.class, "TENS"), ClassParameter.from(int.class, 3),
					ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
			usbInterface.setEndpoints(new Parcelable[] {ReflectionHelpers.callConstructor(UsbEndpoint.class,
					ClassParameter.from(int.class, 0x81), ClassParameter.from(int.class, endpointType),
					ClassParameter.from(int.class, 8), ClassParameter.from(int.class, 10))});
			list[i] = usbInterface;
		}
		UsbConfiguration configuration = ReflectionHelpers.callConstructor(UsbConfiguration.class,
				ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "TENS"),
				ClassParameter.from(int.class, 0x80), ClassParameter.from(int.class, 50));
		configuration.setInterfaces(list);
		return ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
				ClassParameter.from(int.class, 8949), ClassParameter.from(int.class, 29032),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, "Syvimex"), ClassParameter.from(String.class, "TENS"),
				ClassParameter.from(String.class, "1.00"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}),
				ClassParameter.from(IUsbSerialReader.class, ReflectionHelpers.createNullProxy(IUsbSerialReader.class)),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false));
	}

	// Plugs the device in: it joins the device list, Android broadcasts the attach, the user allows the app's request
	public static void plug(Home home, UsbDevice device) throws Exception {
		shadowOf((UsbManager) home.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
		home.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		ShadowLooper.idleMainLooper();
		allow(home, device);
	}

	// The user allows the app's permission request: Android sends the app's PendingIntent back
	public static void allow(Home home, UsbDevice device) throws Exception {
		shadowOf((UsbManager) home.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		home.permissionIntent.send(home, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		ShadowLooper.idleMainLooper();
	}

	// Unplugs the device: it leaves the device list and Android broadcasts the detach
	public static void unplug(Home home, UsbDevice device) {
		shadowOf((UsbManager) home.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
		home.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		ShadowLooper.idleMainLooper();
	}
}
