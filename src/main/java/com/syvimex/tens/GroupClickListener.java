/*
 * Handles a tap on a top-level row of the left drawer according to its position. Row 0 sets
 * menuFlag so that DrawerOpenedListener adds the menu fragment once the drawer closes. Row 1
 * starts used_times with the recordLimited value, row 2 shares the app, and row 3 shows the about
 * popup. Row 4 opens a battery-threshold dialog, but only when both Settings.debug and
 * Settings.resMode are on. Every path returns true, which consumes the click, so the list never
 * expands or collapses a group by itself.
 */
package com.syvimex.tens;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

class GroupClickListener implements
		android.widget.ExpandableListView.OnGroupClickListener {

	final Home home;

	GroupClickListener (Home home) {
		this.home = home;
	}

	@Override
	public boolean onGroupClick (ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (groupPosition == 0) {
			home.selectedGroup = groupPosition;
			System.gc();

			home.menuFlag = true;
			// Read before closing, so the close callback acts only when the drawer really was
			// open.
			home.drawerOpenFlag = home.drawerLayout.isDrawerOpen (Gravity.START);
			home.drawerLayout.closeDrawer (home.drawerLeft);
			
			System.gc();
		} else if (groupPosition == 1) {
			home.drawerLayout.closeDrawer (home.drawerLeft);
			Intent intent = new Intent ();
			Bundle bundle = new Bundle ();
			bundle.putBoolean ("bIsUserTimmeCharge", home.recordLimited);
			intent.putExtras (bundle);
			intent.setClass (home, used_times.class);
			home.startActivity (intent);
		} else if (groupPosition == 2) {
			home.drawerLayout.closeDrawer (home.drawerLeft);
			home.shareApp ();
		} else if (groupPosition == 3) {
			home.drawerLayout.closeDrawer (home.drawerLeft);
			home.showAboutPopup ();
		} else if (groupPosition == 4) {
			if (Settings.debug && Settings.resMode) {
				home.drawerOpenFlag = home.drawerLayout.isDrawerOpen (Gravity.START);
				home.drawerLayout.closeDrawer (home.drawerLeft);

				Dialog dialog = new Dialog (home.context, R.style.FullHeightDialog);
				dialog.setContentView (R.layout.batlvl);

				SeekBar seekBar = (SeekBar) dialog.findViewById (R.id.seekBar1);
				// The seek bar and its label start at the current threshold; the label shows it as
				// a percentage, such as 20%.
				seekBar.setProgress (home.batteryThreshold);

				home.statusText = (TextView) dialog.findViewById (R.id.textView1);
				home.statusText.setText (new StringBuilder ().append (home.batteryThreshold).append (
						"%").toString ());

				// Changes to the bar are handled by BatteryLevelSeekListener, which receives this
				// listener.
				seekBar.setOnSeekBarChangeListener (new BatteryLevelSeekListener (this));

				dialog.show ();
			}
		}
		return true;
	}
}
