package com.syvimex.tens;

import android.util.Log;

// Listener that's called when we finish querying the items and
// subscriptions we own
class InventoryQueryListener implements com.billing.QueryInventoryFinishedListener {
	
	final used_times_buy activity;
	
	InventoryQueryListener(used_times_buy activity) {
		this.activity = activity;
	}
	
	@Override
	public void onQueryFinished(com.billing.BillingResult result, com.billing.Inventory inventory) {
		Log.d("UsedTimeBuy", "Query inventory finished.");
		if (activity.iabHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			activity.showError("Failed to query inventory: " + result);
			return;
		}

		Log.d("UsedTimeBuy", "Query inventory was successful.");

		// Is there an owned 10 hour purchase that still has to be consumed?
        com.billing.Purchase onehourPurchase = inventory.getPurchase("10hour");

        if (onehourPurchase != null && activity.handleInventory(onehourPurchase)) {
			Log.d("UsedTimeBuy", "We have gas. Consuming it.");
			activity.iabHelper.consumeAsync(inventory.getPurchase("10hour"), activity.consumeListener);
			return;
		}

		activity.updateRemainText();		
		activity.setWaitVisible(false);
		Log.d("UsedTimeBuy", "Initial inventory query finished; enabling main UI.");
	}
}
