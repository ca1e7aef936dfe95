package com.syvimex.utility;

/**
 * Receives battery changes from BatteryMonitor.
 */
public interface BatteryListener {
	void onBatteryChanged(int scale, int level, int status);
}
