/*
 * Runnable that measures the tens layout's hit rectangle and stores its right and bottom edges in
 * Home as the screen size.
 */
package com.syvimex.tens;

import android.graphics.Rect;
import android.util.Log;
import android.widget.LinearLayout;

class InitPositionTask implements Runnable {

	final Home home;

	InitPositionTask (Home home) {
		this.home = home;
	}

	@Override
	public void run () {
		Rect rectgle = new Rect ();
		LinearLayout tensLayout = (LinearLayout) home.findViewById (R.id.tens);
		tensLayout.getHitRect (rectgle);

		// Right and bottom are in parent coordinates, so they equal width and height only when the
		// layout sits at the parent's origin.
		home.screenWidth = rectgle.right;
		home.screenHeight = rectgle.bottom;
		// Called after both size fields are set, so applySettings sees the measured values.
		home.applySettings ();

		if (Settings.debug) {
			Log.v ("TENS", "Init_Position");
		}
	}
}
