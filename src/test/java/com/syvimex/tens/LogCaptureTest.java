/*
 * Checks that turning on the test logger and starting Home empties the app's external files
 * folder, nested folders included.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

// The test build's logger (Settings.loggerOn)
@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

	// the test logger's start empties its folder, folders within folders too
	@Test
	public void loggerStartClearsOldLogs() {
		// Marks external storage as mounted so that getExternalFilesDir has a folder to give.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logs = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		new File(logs, "phone/USB2").mkdirs();
		new File(logs, "phone/USB3").mkdirs();
		Settings.loggerOn = true;
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		controller.pause();
		// list() is called on the folder itself, so 0 means the phone folder went along with both
		// of its subfolders.
		assertEquals(0, logs.list().length);
	}
}
