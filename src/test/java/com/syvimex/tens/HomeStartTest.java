package com.syvimex.tens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@Test
	public void startShowsSavedLevelsAndNoDeviceDot() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit()
				.putInt("intensity", 5).putInt("frequency", 9).commit();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, home.findViewById(R.id.rightled05).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rightled06).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.leftled09).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.leftled10).getVisibility());
		assertEquals(View.VISIBLE, home.redDot.getVisibility());
	}
}
