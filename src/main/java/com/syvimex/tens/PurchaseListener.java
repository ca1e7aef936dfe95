/*
 * Receives the result of a purchase flow started from the activity. A failed result, or a purchase
 * that the activity's handleInventory check rejects, shows an error and hides the wait indicator.
 * A purchase of one of the five known SKUs is sent for asynchronous consumption, and the consume
 * listener then credits the time and hides the indicator.
 */
package com.syvimex.tens;

import android.util.Log;

class PurchaseListener implements com.billing.PurchaseFinishedListener {
	
	final used_times_buy activity;
	
	PurchaseListener(used_times_buy activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(com.billing.BillingResult result, com.billing.Purchase purchase) {
		Log.d("UsedTimeBuy", "Purchase finished: " + result + ", purchase: " + purchase);

		// Quit if the billing helper is gone.
		if (activity.iabHelper == null) return;

		if (result.isFailure()) {
			activity.showError("Error purchasing: " + result);
			activity.setWaitVisible(false);
			return;
		}
		// The boolean from handleInventory decides whether the purchase is accepted; false stops
		// here before anything is consumed.
		if (!activity.handleInventory(purchase)) {
			activity.showError("Error purchasing. Authenticity verification failed.");
			activity.setWaitVisible(false);
			return;
		}

		Log.d("UsedTimeBuy", "Purchase successful.");

        // Each branch makes the same consumeAsync call and differs only in its log text; an SKU
        // outside these five is not consumed.
        if (purchase.getSku().equals("10hour")) {
            Log.d("UsedTimeBuy", "Purchase is 10 hour. Starting use times consumption.");
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }
        else if(purchase.getSku().equals("20hour")){
            Log.d("UsedTimeBuy", "Purchase is 20 hour. Starting use times consumption.");
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }
        else if(purchase.getSku().equals("50hour")){
            Log.d("UsedTimeBuy", "Purchase is 50 hour. Starting use times consumption.");
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }
        else if(purchase.getSku().equals("100hour")){
            Log.d("UsedTimeBuy", "Purchase is 100 hour. Starting use times consumption.");
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }
        else if(purchase.getSku().equals("300min")){
            Log.d("UsedTimeBuy", "Purchase is 300min. Starting use times consumption.");
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }		
	}
}
