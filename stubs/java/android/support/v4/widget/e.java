// Stand-in for the Android support library's drawer listener as this app's shrunk build names it; not Google's code.
package android.support.v4.widget;

import android.view.View;

public class e {

	// A drawer has closed (the app's flags show this is the closed call).
	public void b(View drawerView) {
	}
}
