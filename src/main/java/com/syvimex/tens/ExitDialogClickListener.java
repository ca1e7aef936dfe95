/*
 * Handles the exit dialog's button click with an empty body, so pressing it does nothing beyond
 * the dialog's normal closing.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

/*
 *   exit dialog click 処理
 *     何もなしで終了する。
 */
class ExitDialogClickListener implements DialogInterface.OnClickListener {

	final Home home;

	/** コンストラクタ
	 */
	ExitDialogClickListener(Home home) {
		this.home = home;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
