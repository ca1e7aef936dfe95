/*
 * When the time dialog closes, reads the hour and minute fields, stores them as the preset and
 * previous times, and saves them under "hour" and "min". It then refreshes the time display,
 * clears the elapsed counters and loads the start values. Finally it decides whether the timer
 * starts from zero.
 */
package com.syvimex.tens;

import android.content.DialogInterface;

/*
 *   ディスミスリスナー
 *      時間値を更新する。
 *      モード設定ボタンを更新する。
 */
class TimeDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final Home home;
	
	/** コンストラクタ
	 */
	TimeDialogDismissListener(Home home) {
		this.home = home;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// 時間設定の読み出し
		home.presetHour = Integer.valueOf(home.hourText.getText().toString());
		home.presetMin = Integer.valueOf(home.minText.getText().toString());
		// 時間設定の保存
			home.prevHour = home.presetHour;
			home.prevMin = home.presetMin;
		home.prefsEditor.putInt("hour", home.presetHour);
		home.prefsEditor.putInt("min", home.presetMin);
		home.prefsEditor.commit();
		// 時間設定の更新
		home.smallHour.setText(String.format("%1d=", home.prevHour));
		home.largeMinSec.setText(String.format("%02d=%02d ", home.prevMin, 0));
		// カウンタの初期化
			home.elapsedSec = 0;
			home.elapsedMin = 0;
			home.elapsedHour = 0;
		home.startSec = home.prevHour;
		home.startMin = home.prevMin;
		home.startHour = 0;
		// タイマ値ゼロの判定
		if (home.prevHour ==0 && home.prevMin == 0) {
			home.zeroStart = true;
			// ボタン背景を変更（日本語モード時）
			if (Settings.resMode) {
			home.powerButton.setBackgroundResource(R.drawable.buttonx);
			}
		} else {
			home.zeroStart = false;
			// ボタン背景を変更（日本語モード時）
			if (Settings.resMode) {				
			home.powerButton.setBackgroundResource(R.drawable.buttonx1);
			}
		}
	}
}
