// Stand-in for Google's old AdMob ad view base as this app's build names it; not Google's code. Shows nothing.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class h extends View {

	public h(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	// Destroy: nothing to free.
	public void a() {
	}
}
