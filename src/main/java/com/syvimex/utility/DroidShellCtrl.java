package com.syvimex.utility;

import android.content.Context;
import android.util.Log;

/**
 * Shell helper: loads native libraries.
 */
public class DroidShellCtrl {
	private final String tag;

	public DroidShellCtrl(Context context, String tag) {
		this.tag = tag;
	}

	/**
	 * Loads the native library lib&lt;name&gt;.so.
	 */
	public void loadLib(String name) {
		System.loadLibrary(name);
		Log.i(tag, "loadLib: " + name);
	}
}
