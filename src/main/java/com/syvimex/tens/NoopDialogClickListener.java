package com.syvimex.tens;

import android.content.DialogInterface;

/*
*   No OPクリックリスナー
*     何もなしで終了する。
*/
class NoopDialogClickListener implements DialogInterface.OnClickListener {
	
	final Home home;
	
	/** コンストラクタ
	 */
	NoopDialogClickListener(Home home) {
		this.home = home;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
