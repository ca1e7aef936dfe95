/*
 * Closes the PopupWindow given at construction when the view this listener is attached to is
 * clicked, whichever view that is.
 */
package com.syvimex.tens;

import android.view.View;
import android.widget.PopupWindow;

/*
 *   ベースポップアップディスミスリスナー
 *      選択されたのでポップアップを消す
 */
class PopupDismissListener implements View.OnClickListener{

	private final PopupWindow popup;
	final Home home;

	PopupDismissListener(Home home, PopupWindow popup) {
		this.home = home;
		this.popup=popup;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only this popup is dismissed; the clicked view is not used.
		popup.dismiss();
	}
}
