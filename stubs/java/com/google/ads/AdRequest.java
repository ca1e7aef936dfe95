// Stand-in for Google's old AdMob AdRequest; not Google's code.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

	private final Set<String> keywords = new LinkedHashSet<String>();

	// Adds a keyword.
	public AdRequest a(String keyword) {
		keywords.add(keyword);
		return this;
	}
}
