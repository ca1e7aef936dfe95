// Stand-in for the Android support library's MotionEventCompat as this app's shrunk build names it; not Google's code.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

	// The action without the pointer index.
	public static int a(MotionEvent e) {
		return e.getAction() & MotionEvent.ACTION_MASK;
	}
}
