/*
 * Opens a full-screen fragment once a drawer finishes closing, using flags that the click
 * listeners set on Home beforehand. If the drawer had been open, a pending menu request adds
 * TensMenuFragment. Otherwise a pending child click adds EarAcupointFragment for group 0 or
 * EarOrganFragment for any other group. Each fragment is added over the drawer layout and pushed
 * onto the back stack, so Back removes it.
 */
package com.syvimex.tens;

import android.view.View;

class DrawerOpenedListener extends
		android.support.v4.widget.DrawerLayout.SimpleDrawerListener {

	final Home home;

	DrawerOpenedListener (Home home) {
		super ();
		this.home = home;
	}

	@Override
	public void onDrawerClosed (View drawerView) {
		super.onDrawerClosed (drawerView);
		if (home.drawerOpenFlag) {
			// A menu request wins if both flags are set; the child-click flag then stays set for a
			// later close.
			if (home.menuFlag) {
				home.menuFlag = false;
				home.fragmentTransaction = home.fragmentManager.beginTransaction ();
				android.app.Fragment tensMenuFragment = TensMenuFragment.newInstance (home);
				home.fragmentTransaction.add (R.id.drawer_layout, tensMenuFragment);
				home.fragmentTransaction.addToBackStack (null);
				System.gc ();
				home.fragmentTransaction.commit ();
			} else if (home.drawerFlag) {
				home.drawerFlag = false;
				home.fragmentTransaction = home.fragmentManager.beginTransaction ();
				if (home.groupPosition == 0) {
					android.app.Fragment earAcupointFragment = EarAcupointFragment
							.newInstance (home);
					home.fragmentTransaction.add (R.id.drawer_layout, earAcupointFragment);
				} else {
					android.app.Fragment earOrganFragment = EarOrganFragment.newInstance (home);
					home.fragmentTransaction.add (R.id.drawer_layout, earOrganFragment);
				}
				home.fragmentTransaction.addToBackStack (null);
				System.gc ();
				home.fragmentTransaction.commit ();
			}
		}
		// Cleared on every close, so a close with no fresh click opens nothing.
		home.drawerOpenFlag = false;
	}
}
