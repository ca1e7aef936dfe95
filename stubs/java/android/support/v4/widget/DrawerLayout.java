// Stand-in for the Android support library's DrawerLayout; not Google's code.
package android.support.v4.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	private SimpleDrawerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static class SimpleDrawerListener {

		public void onDrawerClosed(View drawerView) {
		}
	}

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Drawers start closed.
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (side(child) != 0) child.setVisibility(View.GONE);
	}

	// Opens the drawer: no sliding, it just shows on top.
	public void openDrawer(View drawer) {
		// Any view is shown here. The support library's DrawerLayout throws
		// IllegalArgumentException for a view that is not a sliding drawer.
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
	}

	// Closes the drawer; the listener hears of it once the current event is done,
	// as with the real drawer's animation.
	public void closeDrawer(final View drawer) {
		if (drawer.getVisibility() != View.VISIBLE) return;
		drawer.setVisibility(View.GONE);
		if (listener == null) return;
		final SimpleDrawerListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onDrawerClosed(drawer);
			}
		});
	}

	// Is the drawer on that side (Gravity.START, END, LEFT or RIGHT) open?
	public boolean isDrawerOpen(int gravity) {
		int want = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			if (side(child) == want && child.getVisibility() == View.VISIBLE) return true;
		}
		return false;
	}

	public void setDrawerListener(SimpleDrawerListener listener) {
		this.listener = listener;
	}

	// Gravity.LEFT or RIGHT for a drawer, 0 for other children.
	private int side(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (!(p instanceof FrameLayout.LayoutParams)) return 0;
		int g = ((FrameLayout.LayoutParams) p).gravity;
		if (g == -1) return 0;
		g = Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return g == Gravity.LEFT || g == Gravity.RIGHT ? g : 0;
	}
}
