package com.syvimex.tens;

/*
 *   HOME画面更新Runnable
 *     コントロール転送の戻りがマイナスのときにエラー表示をする。
 */
class HomeUpdateRunnable implements Runnable {
	
	final PulseTask task;
	
	/** コンストラクタ
	 */
	HomeUpdateRunnable(PulseTask task) {
		this.task = task;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 異常終了メッセージ
		task.home.showUsbErrorDialog();
	}
}
