// Stand-in for Google Play in-app billing's inventory; not Google's code.
package com.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	Inventory(Purchase... purchases) {
		for (Purchase p : purchases) owned.put(p.getSku(), p);
	}

	// The owned purchase of that sku, or null.
	public Purchase getPurchase(String sku) {
		return owned.get(sku);
	}
}
