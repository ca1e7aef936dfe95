// Stand-in for Google's old AdMob ad state as this app's build names it; not Google's code.
package com.google.ads.b;

public class a {

	// Whether the ad may scroll itself; the app's view scrolls when this is false.
	public boolean b() {
		return false;
	}
}
