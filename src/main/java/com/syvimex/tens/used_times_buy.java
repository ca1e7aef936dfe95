/*
 * Screen for buying used time. onCreate opens the record database, reads the remaining time, lists
 * past buys, and then starts billing setup with a SetupListener while the wait bar shows. The
 * purchase, consume and inventory listener fields are each built with this activity and reach back
 * into its package-private fields and helpers. saveRemainTimes stores remainTimes, logs a buy row
 * and refreshes the list. onDestroy closes the database.
 */
package com.syvimex.tens;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.billing.BillingHelper;
import com.billing.Purchase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Buy used time
 */
public class used_times_buy extends Activity {
	BillingHelper iabHelper;
	PurchaseListener purchaseListener = new PurchaseListener(this);
	ConsumeListener consumeListener = new ConsumeListener(this);
	InventoryQueryListener inventoryListener = new InventoryQueryListener(this);
	/**
	 * This value is divided by 60 when a buy row is written, so 18000 is stored as 300.
	 */
	int pendingPurchase;
	/**
	 * Counted in seconds, since updateRemainText splits it into hours, minutes and seconds.
	 */
	int remainTimes;
	RecordDatabase recordStore;
	TextView remainText;
	ProgressBar waitBar;
	ListView buyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.used_times_buy);
		remainText = (TextView) findViewById(R.id.BuyRemainText);
		waitBar = (ProgressBar) findViewById(R.id.BuyWait);
		buyList = (ListView) findViewById(R.id.BuyList);
		findViewById(R.id.Buy300Min).setOnClickListener(new Buy300MinClickListener(this));
		findViewById(R.id.BuyFinish).setOnClickListener(new FinishClickListener(this));
		buyList.setOnItemClickListener(new ItemClickListener(this));
		buyList.setOnItemLongClickListener(new ItemLongClickListener(this));

		// The database is opened here and closed in onDestroy; showBuyRecords on the next line
		// needs it open.
		recordStore = new RecordDatabase(this).open();
		remainTimes = recordStore.getRemaintimes();
		showBuyRecords();

		// The bar is made visible before setup starts, so it is already showing while billing
		// setup runs.
		setWaitVisible(true);
		iabHelper = new BillingHelper(this);
		iabHelper.startSetup(new SetupListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the listeners quit once the helper is gone
		iabHelper = null;
		recordStore.close();
	}

	void setWaitVisible(boolean visible) {
		waitBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void saveRemainTimes() {
		// Row 1 holds the remaining time. The buy row is then inserted with the new total, and the
		// list is re-queried so that row appears.
		recordStore.updateRemaintimes(1L, remainTimes);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		recordStore.insertBuyRecord(date, pendingPurchase / 60, remainTimes);
		showBuyRecords();
	}

	void showBuyRecords() {
		// Column _BuyDate fills the first line of each row and _usenTimePeriod the second; flag 0
		// sets no adapter flags.
		buyList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				recordStore.queryBuyRecords(), new String[] { "_BuyDate", "_usenTimePeriod" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// A null listener means the OK button only dismisses the dialog.
		builder.setNeutralButton(getString(R.string.OK), null);
		builder.create().show();
	}

	void showError(String message) {
		Log.e("UsedTimeBuy", "Error: " + message);
		showAlert("Error: " + message);
	}

	void updateRemainText() {
		// For example, 3725 seconds shows as 01 Hour : 02 Min : 05 Sec.
		int nHour = remainTimes / 3600;
		int nMin = (remainTimes / 60) % 60;
		int nSec = remainTimes % 60;
		remainText.setText(getString(R.string.Remaintimes) + "\n" + String.format("%02d Hour : %02d Min : %02d Sec ", nHour, nMin, nSec));
	}

	// Verify the purchase (the store's developer payload); the purchase is there
	boolean handleInventory(Purchase purchase) {
		// Any non-null purchase passes and null fails.
		return purchase != null;
	}
}
