// Stand-in for Google's old AdMob AdSize; not Google's code.
package com.google.ads;

public class AdSize {

	// Banner
	public static final AdSize b = new AdSize();

	private AdSize() {
	}
}
