// Stand-in for Google's old AdMob ad context as this app's build names it; not Google's code.
package com.google.ads;

import android.content.Context;

public class bu {

	public final Context context;
	// Holds the ad's current state; nothing fills it here.
	public final Slot e = new Slot();

	public bu(Context context) {
		this.context = context;
	}

	public static class Slot {

		private Object value;

		public Object a() {
			return value;
		}
	}
}
