// Stand-in for Google Play in-app billing's helper; not Google's code. No store: purchases stay unpaid.
package com.billing;

import android.app.Activity;
import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

	private static boolean nextPaid;
	// Purchases handed out and not yet consumed.
	private final Set<Purchase> owned = new HashSet<Purchase>();

	public BillingHelper(Context context) {
	}

	// FOR TESTS ONLY: the next purchase flow answers paid, then it is back to unpaid.
	// Nothing in the app or this stand-in calls it.
	public static void setNextPurchasePaid(boolean paid) {
		nextPaid = paid;
	}

	public void startSetup(SetupFinishedListener l) {
		l.onSetupFinished(new BillingResult(true, "Setup successful."));
	}

	// The inventory holds no purchase.
	public void queryInventoryAsync(QueryInventoryFinishedListener l) {
		l.onQueryFinished(new BillingResult(true, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener l, String payload) {
		if (!nextPaid) {
			l.onPurchaseFinished(new BillingResult(false, "Unpaid: no store here."), null);
			return;
		}
		nextPaid = false;
		Purchase p = new Purchase(sku);
		owned.add(p);
		l.onPurchaseFinished(new BillingResult(true, "Success"), p);
	}

	// Succeeds once for each purchase this helper handed out.
	public void consumeAsync(Purchase p, ConsumeFinishedListener l) {
		if (owned.remove(p)) {
			l.onConsumeFinished(p, new BillingResult(true, "Successful consume of sku " + p.getSku()));
		} else {
			l.onConsumeFinished(p, new BillingResult(false, "Not owned: " + p));
		}
	}
}
