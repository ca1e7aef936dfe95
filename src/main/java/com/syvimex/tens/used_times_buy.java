package com.syvimex.tens;

import android.app.Activity;

import com.billing.BillingHelper;
import com.billing.Purchase;

/**
 * Buy used time
 */
public class used_times_buy extends Activity {
	BillingHelper iabHelper;
	PurchaseListener purchaseListener = new PurchaseListener(this);
	ConsumeListener consumeListener = new ConsumeListener(this);
	InventoryQueryListener inventoryListener = new InventoryQueryListener(this);
	int pendingPurchase;
	int remainTimes;

	void setWaitVisible(boolean visible) {
	}

	void saveRemainTimes() {
	}

	void showAlert(String message) {
	}

	void showError(String message) {
	}

	void updateRemainText() {
	}

	boolean handleInventory(Purchase purchase) {
		return true;
	}
}
