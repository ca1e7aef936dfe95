// Stand-in for a Google Play in-app billing listener; not Google's code.
package com.billing;

public interface PurchaseFinishedListener {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
