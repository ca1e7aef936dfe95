/*
 * Starts the purchase of the "300min" item when its button is clicked: it shows the wait
 * indicator, then launches the billing flow, whose result goes to the activity's purchase
 * listener.
 */
package com.syvimex.tens;

import android.util.Log;
import android.view.View;

class Buy300MinClickListener implements View.OnClickListener {

	final used_times_buy activity;

	Buy300MinClickListener(used_times_buy activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		Log.d("UsedTimeBuy", "Buy 300min button clicked.");
		
        String payload = "";

        activity.setWaitVisible(true);

        Log.d("UsedTimeBuy", "Launching purchase flow for use times.");
        activity.iabHelper.launchPurchaseFlow(activity, "300min", 10001, activity.purchaseListener, payload);
	}
}
