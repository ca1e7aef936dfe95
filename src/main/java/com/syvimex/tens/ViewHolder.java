/*
 * Holds row widget references that UsedTimesAdapter.getView looks up in the inflated bar layout;
 * all start null.
 */
package com.syvimex.tens;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A UI view holder
 */
class ViewHolder {
	TextView usedTimesText = null;
	ProgressBar progressBar = null;
	ProgressBar secondProgressBar = null;
	TextView dayText = null;
	TextView percentText = null;
	TextView extraText1 = null;
	TextView extraText2 = null;
}
