/*
 * Each periodic run acts on shared Home state in one of three modes: during slow start it sends a
 * level that rises by one per run up to intensity; with stop checks disabled it does nothing;
 * otherwise a negative feature-report result unregisters the device and posts the USB error
 * dialog.
 */
package com.syvimex.tens;

import java.util.TimerTask;

/*
 *   パルス発生処理
 *      低周波処理
 */
class PulseTask extends TimerTask {
	
	byte[] bytes;
	
	final Home home;
	
	/** コンストラクタ
	 */
	PulseTask(Home home) {
		this.home = home;
		bytes = new byte[8];
		// Only the first of the eight report bytes is set; the others stay zero.
		bytes[0] = 24;
	}
	
	/* (非 Javadoc)
	 * @see java.util.TimerTask#run()
	 * ソフトスロースタートのとき
	 *     パルス発生を許可する。
	 *     ※レベル値が指定値に達した場合はスロースタートを終了する。
	 */
	@Override
	public void run() {
		if (Home.slowSetOn) {
			home.sendLevels(home.tickCount, home.frequency);
			// 次回には指定レベルを越えないように実行制御
			if ( home.tickCount >= home.intensity) {
				Home.slowSetOn = false;
			} else {
				home.tickCount++;
			}
		} else if (Settings.stopCheckDisabled){
			// 処理なし
		} else {
			// Register済み、ソフトストップ指定、処理中（再起動待ち無し）
			if ((home.deviceState.registered) &&
				(Settings.softStop) &&
				(Home.usbReady) &&
				(!home.slowSetBusy)) {
				// コントロール転送の実行、この実行でエラーの時はHOMEの処理をする
				if (home.sendFeatureReport(0, bytes) < 0) {
					home.deviceState.registered = false;
					// ButtonをVISIBLEにする。日本語モードのみ
					if (Settings.resMode) {
						home.uiHandler.post(new Runnable() {
							@Override
							public void run() {
								home.largeMinSec.setVisibility(home.visibleMode);
								home.largeMinSecB.setVisibility(home.visibleMode);
							}
						});
					}
					home.deviceState.audioReady = false;
					home.uiHandler.post(new HomeUpdateRunnable(PulseTask.this));
				}
			}
		}
	}
}
