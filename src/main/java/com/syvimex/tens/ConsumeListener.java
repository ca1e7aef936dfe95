/*
 * Runs after the billing helper consumes a purchase. On success it adds the purchased seconds to
 * the activity's remaining time, saves the total and shows it in an alert; on failure it shows the
 * error. Either way it then refreshes the remaining-time text and hides the wait indicator that
 * the purchase flow showed.
 */
package com.syvimex.tens;

import android.util.Log;

class ConsumeListener implements com.billing.ConsumeFinishedListener {

	final used_times_buy activity;

	ConsumeListener(used_times_buy activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(com.billing.Purchase purchase, com.billing.BillingResult result) {
		Log.d("UsedTimeBuy", "Consumption finished. Purchase: " + purchase + ", result: " + result);

		// Quit if the billing helper is gone.
		if (activity.iabHelper == null) return;

		if (result.isSuccess()) {
			// Successfully consumed, so credit the purchased time
			Log.d("UsedTimeBuy", "Consumption successful. Provisioning.");
			String featureString="";

			if(purchase.getSku().equals("10hour")){

				// Time is kept in seconds, so ten hours is 10*60*60 = 36000; pendingPurchase holds
				// the amount just added.
				activity.pendingPurchase = 10*60*60;

                activity.remainTimes += activity.pendingPurchase;
				
				activity.saveRemainTimes();

				featureString = "You add 10 hour. Your remaintiones is now ";
			}
			else if(purchase.getSku().equals("20hour")){

				activity.pendingPurchase = 10*2*60*60;

                activity.remainTimes += activity.pendingPurchase;
				
				activity.saveRemainTimes();

				featureString = "You add 20 hour. Your remaintiones is now ";
			}
			else if(purchase.getSku().equals("50hour")){

				activity.pendingPurchase = 10*5*60*60;
				
				activity.remainTimes += activity.pendingPurchase;
				
				activity.saveRemainTimes();

				featureString = "You add 50 hour. Your remaintiones is now ";
			}
			else if(purchase.getSku().equals("100hour")){

				activity.pendingPurchase = 10*10*60*60;
				
				activity.remainTimes += activity.pendingPurchase;
				
				activity.saveRemainTimes();

				featureString = "You add 100 hour. Your remaintiones is now ";
			}
			else if(purchase.getSku().equals("300min")){

				activity.pendingPurchase = 300*60;
				
				// Adds 10*30*60 = 18000 seconds, the same amount as the 300*60 stored in
				// pendingPurchase.
				activity.remainTimes += 10*30*60;
				
				activity.saveRemainTimes();

				featureString = "You add 300 min. Your remaintiones is now ";
			}
			
			// Splits the seconds total for display; for example, 37230 gives 10 hours,
			// (37230/60)%60 = 20 minutes and 30 seconds.
			int nHour = activity.remainTimes/3600;
			int nMin = (activity.remainTimes/60)%60;
			int nSec = activity.remainTimes%60;
			
			featureString+= String.format("%02d Hour : %02d Min : %02d Sec ", nHour, nMin, nSec );
			
			activity.showAlert(activity.getString(R.string.Remaintimes)+"\n"+String.format("%02d Hour : %02d Min : %02d Sec ", nHour, nMin, nSec));
		}
		else {
			activity.showError("Error while consuming: " + result);
		}
		
		// Runs after both branches, so an SKU that matches none of the five names adds nothing but
		// still refreshes the text and hides the indicator.
		activity.updateRemainText();		
		activity.setWaitVisible(false);
		Log.d("UsedTimeBuy", "End consumption flow.");
	}
}
