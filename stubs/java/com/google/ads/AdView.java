// Stand-in for Google's old AdMob AdView; not Google's code. Loads nothing and shows nothing.
package com.google.ads;

import android.app.Activity;

public class AdView extends h {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	// Load an ad: nothing to load.
	public void a(AdRequest request) {
	}
}
