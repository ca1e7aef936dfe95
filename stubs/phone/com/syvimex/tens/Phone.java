// The phone, a stand-in: Robolectric launches Home from the manifest, plugs the USB TENS device in, shows the screen.
package com.syvimex.tens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTensConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void start() throws Exception {
		// The battery is fixed at 80 of 100 in this stub, unlike a phone, which reports its real
		// level as it changes.
		Application app = RuntimeEnvironment.getApplication();
		// the phone's battery
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// the launcher's tap on the app: the activity the manifest names for MAIN/LAUNCHER
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();
		ShadowLooper.idleMainLooper();

		UsbTens.plug((Home) activity, UsbTens.device());
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/phone.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/phone.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
