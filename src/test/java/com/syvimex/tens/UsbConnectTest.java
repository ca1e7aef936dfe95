/*
 * Drives Home's USB connection through a shadowed TensConnection and Robolectric's USB manager
 * shadow, checking which devices unlock a session and which are refused. Each test starts a fresh
 * Home with the static usbReady flag and the shadow's state reset. It then plugs in or finds a
 * device through the UsbTens helpers and checks usbReady, the red dot, the status notification, a
 * toast or a dialog.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTensConnection.class)
public class UsbConnectTest {
	ActivityController<Home> controller;
	Home home;

	@Before
	public void start() {
		// usbReady is static, so a value left by an earlier test would otherwise carry into this
		// Home.
		Home.usbReady = false;
		ShadowTensConnection.reset();
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		// ends AttachWaiter's polling
		controller.pause();
	}

	/**
	 * Reads the text of notification id 0, the status line that the tests compare with string
	 * resources.
	 */
	String notification() {
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void pluggedDeviceUnlocksSession() throws Exception {
		UsbTens.plug(home, UsbTens.device());

		assertEquals(View.INVISIBLE, home.redDot.getVisibility());
		assertEquals(home.getString(R.string.NotStatusPlugAndIdle), notification());
	}

	@Test
	public void waiterFindsDeviceAndDetachLocksSession() throws Exception {
		UsbDevice device = UsbTens.device();
		shadowOf((UsbManager) home.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
		// no attach broadcast: AttachWaiter polls the device list each second
		for (int i = 0; i < 100 && !home.permissionRequested; i++) {
			Thread.sleep(50);
		}
		// Grants permission for the device that the polling found.
		UsbTens.allow(home, device);
		assertTrue(Home.usbReady);

		UsbTens.unplug(home, device);
		assertFalse(Home.usbReady);
		assertNull(home.usbConnection);
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
		assertEquals(home.getString(R.string.NotStatusUnPluged), notification());
	}

	@Test
	public void deviceWithoutInterfaceIsRefused() throws Exception {
		UsbTens.plug(home, UsbTens.device(0, 3));

		assertEquals(home.getString(R.string.USBErrMsg1), ShadowToast.getTextOfLatestToast());
		assertFalse(Home.usbReady);
	}

	@Test
	public void bulkEndpointIsRefused() throws Exception {
		UsbTens.plug(home, UsbTens.device(1, 2));

		assertEquals(home.getString(R.string.USBErrMsg2), ShadowToast.getTextOfLatestToast());
		assertFalse(Home.usbReady);
	}

	@Test
	public void keyedDeviceIsRefused() throws Exception {
		// Changes the shadow's release value before plugging in. With 2, the test expects Home to
		// show the protocol-error dialog and stay locked.
		ShadowTensConnection.release = 2;
		UsbTens.plug(home, UsbTens.device());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.USBProtocolErrTitle), shadowOf(dialog).getTitle().toString());
		assertFalse(Home.usbReady);
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
		// The click is expected to close the dialog once the looper has run the posted work.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}
}
