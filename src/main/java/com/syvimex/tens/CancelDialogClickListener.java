/*
 * Handles a dialog button click by doing nothing, so the only effect of pressing the button is the
 * dialog's normal closing.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

/*
 *   キャンセルクリックリスナーの処理
 *     何もなしで終了する。
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {
	
	final Home home;
	
	/** コンストラクタ
	 */
	CancelDialogClickListener(Home home) {
		this.home = home;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
