// Stand-in for Google Play in-app billing's purchase; not Google's code.
package com.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase " + sku;
	}
}
