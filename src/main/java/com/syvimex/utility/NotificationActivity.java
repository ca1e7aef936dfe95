/*
 * Opened from a notification: on creation it cancels the notification whose id is in the
 * NOTIFICATION_ID extra and shows the MSG extra as its only view.
 */
package com.syvimex.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from the battery notification: cancels it and shows its message.
 */
public class NotificationActivity extends Activity {
	public static boolean shown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This static flag is set on each create and is not cleared by this class.
		shown = true;
		Intent intent = getIntent();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A missing id defaults to 0.
		manager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("MSG"));
		setContentView(text);
	}
}
