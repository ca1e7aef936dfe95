package com.syvimex.tens;

import android.util.Log;

// Listener that's called when billing setup finishes
class SetupListener implements com.billing.SetupFinishedListener {

	final used_times_buy activity;

	SetupListener(used_times_buy activity) {
		this.activity = activity;
    }

	@Override
	public void onSetupFinished(com.billing.BillingResult result) {
		Log.d("UsedTimeBuy", "Setup finished.");
		
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			activity.showError("Problem setting up in-app billing: " + result);
		} else {
			if (activity.iabHelper == null) return;
			
			// Valid data; proceed.		
			Log.d("UsedTimeBuy", "Setup successful. Querying inventory.");

			activity.iabHelper.queryInventoryAsync(activity.inventoryListener);
		}
	}
}
