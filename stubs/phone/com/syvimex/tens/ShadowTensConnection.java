// Stand-in for the TENS hardware's USB connection: a Robolectric shadow that answers as the device does, holding no key.
package com.syvimex.tens;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowTensConnection {
	// device release number: 1 = one-byte protocol, 2 = two-byte protocol (key check)
	public static volatile int release = 1;
	static volatile byte[] lastReport = new byte[8];
	// the last levels report (0x19, 0, ...) the device received
	public static volatile byte[] levels;

	// a fresh device (tests call it before each start)
	public static void reset() {
		release = 1;
		lastReport = new byte[8];
		levels = null;
	}

	@Implementation
	protected byte[] getRawDescriptors() {
		// device descriptor: USB 1.1, vendor 8949, product 29032, release number in bytes 12-13
		return new byte[] {18, 1, 0x10, 1, 0, 0, 0, 8, (byte) 0xF5, 0x22, 0x68, 0x71, (byte) release, 0, 1, 2, 0, 1};
	}

	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return true;
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		synchronized (ShadowTensConnection.class) {
			if (requestType == 33 && request == 9) {
				// SET_REPORT: keep it
				lastReport = Arrays.copyOf(buffer, length);
				if (buffer[0] == 0x19 && buffer[1] == 0) {
					levels = lastReport;
				}
				return length;
			}
			if (requestType == 161 && request == 1) {
				// GET_REPORT: the answer to the last command
				Arrays.fill(buffer, 0, length, (byte) 0);
				if (lastReport[0] == 0x19 && lastReport[1] == 1) {
					// a challenge: fixed bytes
					for (int i = 0; i < length; i++) {
						buffer[i] = (byte) (0x21 + 17 * i);
					}
				} else if (lastReport[0] == 0x19 && lastReport[1] == 3) {
					// status: no key is held, so it is never "OK"
					buffer[0] = 'N';
					buffer[1] = 'G';
				}
				return length;
			}
			return -1;
		}
	}
}
