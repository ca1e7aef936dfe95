/*
 * Opens the address in the webLink string resource with an ACTION_VIEW intent started from home,
 * whichever view is clicked.
 */
package com.syvimex.tens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/*
 * WebLink押下処理
 * WebLinkを開く
 */
 class WebLinkClickListener implements View.OnClickListener{

	 final Home home;

	 WebLinkClickListener(Home home) {
		 this.home = home;
	 }

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(home.getString( R.string.webLink));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when no installed app can handle the view
		// intent.
		home.startActivity(intent);
	}
}
