/*
 * Keeps at most one group of the right drawer's expandable list open by collapsing the previously
 * expanded group whenever another expands.
 */
package com.syvimex.tens;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	final Home home;
	int lastExpandedGroup;

	GroupExpandListener (Home home) {
		this.home = home;
		lastExpandedGroup = -1;
	}

	@Override
	public void onGroupExpand (int groupPosition) {
		// Re-expanding the same group skips the collapse; -1 marks that nothing has been expanded
		// yet.
		if (groupPosition != lastExpandedGroup)
			home.drawerRight.collapseGroup (lastExpandedGroup);
		lastExpandedGroup = groupPosition;
	}
}
