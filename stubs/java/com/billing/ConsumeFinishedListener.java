// Stand-in for a Google Play in-app billing listener; not Google's code.
package com.billing;

public interface ConsumeFinishedListener {

	void onConsumeFinished(Purchase purchase, BillingResult result);
}
