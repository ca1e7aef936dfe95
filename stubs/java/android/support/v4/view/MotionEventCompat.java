// Stand-in for the Android support library's MotionEventCompat; not Google's code.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

	// The action without the pointer index.
	public static int getActionMasked(MotionEvent e) {
		return e.getAction() & MotionEvent.ACTION_MASK;
	}
}
