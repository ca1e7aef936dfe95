/*
 * Handles a tap on a child row in the right drawer's list. It stores the chosen group and child on
 * the shared Home, notes whether the end drawer was open, and closes that drawer.
 * DrawerOpenedListener reads these fields once the close finishes.
 */
package com.syvimex.tens;

import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener
		implements
		android.widget.ExpandableListView.OnChildClickListener {

	final Home home;

	ChildClickListener (Home home) {
		this.home = home;
	}

	@Override
	public boolean onChildClick (ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		System.gc();
		home.drawerFlag = true;
		// Read before closeDrawer, so the close callback acts only when the drawer really was
		// open.
		home.drawerOpenFlag =
				home.drawerLayout.isDrawerOpen (Gravity.END);
		home.drawerLayout.closeDrawer (home.drawerRight);
		System.gc();

		home.childPosition = childPosition;
		home.groupPosition = groupPosition;
		return true;
	}
}
