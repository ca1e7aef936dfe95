// Stand-in for Google's old AdMob ad web view as this app's build names it; not Google's code. A plain View.
package com.google.ads.b;

import android.view.View;
import com.google.ads.bu;
import com.google.ads.g;

public class e extends View {

	protected final bu a_3;

	public e(bu adContext, g adConfig) {
		super(adContext.context);
		a_3 = adContext;
	}
}
