/*
 * Restores the volume and handles stop requests on Home's shared state. With the logger on, it
 * first applies a finished test (volume back to currentVolume) or an ended max-volume check
 * (volume to max with the volume UI shown). Each flag is cleared once handled, so a later run does
 * not repeat it. It may then return early or finish the activity, depending on the popup and
 * mobileId. Last, it records whether a wired headset is attached and, if a stop was requested,
 * stops the timer, sends the levels and turns both power buttons off.
 */
package com.syvimex.tens;

import android.media.AudioManager;
import android.util.Log;

/*
 *   元音量に戻すRunnable
 *        連続実行を終了して元音量に戻す。
 */
class VolumeRestoreRunnable implements Runnable {
	final Home home;
	
	/** コンストラクタ
	 */
	VolumeRestoreRunnable(Home home) {
		this.home = home;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The finished-test case is checked first, so if both flags are set only the volume
		// restore happens in this run.
		if (Settings.loggerOn) {		// テスト時
			// テスト終了時
			if ( home.testLogger.testFinished) {
				home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = current
						home.currentVolume, 0);
				if (Settings.debug) {
					Log.i("TENS", "setStreamVolume(4):current" +", current=" + home.currentVolume);
				}
				home.audioInterface.afterVolumeRestore();
				home.testLogger.testFinished = false;
			// MaxVolCheck終了時
			} else if ( home.testLogger.maxVolumeCheck) {
				home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = Max
						home.maxVolume, AudioManager.FLAG_SHOW_UI);
				if (Settings.debug) {
					Log.i("TENS", "setStreamVolume(5):max" +", max=" + home.maxVolume);
				}
				home.audioInterface.afterVolumeMax();
				home.testLogger.maxVolumeCheck = false;
			}
			// ダイヤログが無いときは終了する
			if ( home.testLogger.popupWindow == null) {
				return;
			// ユーザ指定が無いとき
			} else if (home.testLogger.mobileId.equals("")) {
				// ダイヤログが表示されているときは終了する
				if ( home.testLogger.popupWindow.isShowing()) {
					return;
				}
				// 通常終了
				home.finish();
			}
		}
		// 停止要求があるときはパワーボタンをOFFにする

		home.deviceState.useMic = home.audioManager.isWiredHeadsetOn();
		if (home.deviceState.stopRequested) {
			home.onClickStart(home.powerButton);
			// After cancel the Timer accepts no new tasks; purge drops any cancelled tasks still
			// in its queue.
			home.secondTimer.cancel();
			home.secondTimer.purge();
			home.sendLevels(home.intensity, home.frequency);
			home.powerButton.setChecked(false);
			home.powerButtonX.setChecked(false);
			// Clearing the flag last means the stop steps run once per request.
			home.deviceState.stopRequested = false;
		}
	}
}
