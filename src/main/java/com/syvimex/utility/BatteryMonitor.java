/*
 * Reads battery level and scale on demand from the sticky battery broadcast. After register, it
 * also forwards each battery change to the listener given to setListener. The listener may be set
 * or replaced before or after registering. unregister drops the receiver so that register can
 * subscribe again.
 */
package com.syvimex.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state and reports its changes to a listener.
 */
public class BatteryMonitor {
	private final Context context;
	private BatteryListener listener;
	private BroadcastReceiver receiver;

	public BatteryMonitor(Context context) {
		this.context = context;
	}

	private Intent batteryIntent() {
		// Registering a null receiver returns the current sticky intent without subscribing, or
		// null if there is none.
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private static int level(Intent intent) {
		return intent == null ? 0 : intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	private static int scale(Intent intent) {
		// A missing or non-positive scale falls back to 100, so dividing a level by it never
		// divides by zero.
		int scale = intent == null ? 100 : intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return scale > 0 ? scale : 100;
	}

	public int getLevel() {
		return level(batteryIntent());
	}

	public int getScale() {
		return scale(batteryIntent());
	}

	public void setListener(BatteryListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts reporting battery changes (once, however often it is called).
	 */
	public void register() {
		// This guard keeps repeated calls from registering a second receiver.
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The listener is read on each broadcast, so a later setListener takes effect;
				// while it is null, changes are dropped.
				if (listener != null)
					listener.onBatteryChanged(scale(intent), level(intent),
							intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing the field lets a later register subscribe again.
			receiver = null;
		}
	}
}
