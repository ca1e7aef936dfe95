package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.billing.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UsedTimesBuyTest {

	static String remainText(used_times_buy buy) {
		return ((TextView) buy.findViewById(R.id.BuyRemainText)).getText().toString();
	}

	static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void unpaidPurchaseShowsErrorAndKeepsRemainingTime() {
		// 4800 s is 1 h 20 min, so the screen should show 01 Hour : 20 Min : 00 Sec.
		new RecordDatabase(RuntimeEnvironment.getApplication()).open().insertRemaintimes(4800L);
		used_times_buy buy = Robolectric.buildActivity(used_times_buy.class).setup().get();
		assertTrue(remainText(buy).contains("01 Hour : 20 Min : 00 Sec"));

		buy.findViewById(R.id.Buy300Min).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(latestAlert().startsWith("Error: Error purchasing"));
		assertEquals(4800, new RecordDatabase(buy).open().getRemaintimes());
		assertTrue(remainText(buy).contains("01 Hour : 20 Min : 00 Sec"));
		assertEquals(0, ((ListView) buy.findViewById(R.id.BuyList)).getCount());
		assertEquals(View.GONE, buy.findViewById(R.id.BuyWait).getVisibility());
	}

	@Test
	public void paidPurchaseFromHomeDialogAddsAndStoresTime() {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class);
		// Set before setup so that the flag is already on when onCreate runs.
		controller.get().recordLimited = true;
		Home home = controller.setup().get();
		home.showRemainTime(4800);
		home.remainDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The intent that Home started from the dialog's negative button, reused so that the buy
		// screen gets the same extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		used_times_buy buy = Robolectric.buildActivity(used_times_buy.class, intent).setup().get();
		assertTrue(remainText(buy).contains("01 Hour : 20 Min : 00 Sec"));

		// Only the next purchase flow pays; after it, the stub goes back to unpaid.
		BillingHelper.setNextPurchasePaid(true);
		buy.findViewById(R.id.Buy300Min).performClick();
		ShadowLooper.idleMainLooper();

		// 300 minutes is 18000 s, and 4800 + 18000 = 22800 s, which is 6 h 20 min.
		assertTrue(latestAlert().contains("06 Hour : 20 Min : 00 Sec"));
		assertTrue(remainText(buy).contains("06 Hour : 20 Min : 00 Sec"));
		assertEquals(4800 + 300 * 60, new RecordDatabase(buy).open().getRemaintimes());
		ListView list = (ListView) buy.findViewById(R.id.BuyList);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("300", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		buy.findViewById(R.id.BuyFinish).performClick();
		assertTrue(buy.isFinishing());
	}
}
