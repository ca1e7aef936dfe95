package com.syvimex.tens;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/*
 *   音声パターンチェック
 *      正常のとき通知領域を更新する。
 */
class AudioCheckTask extends AsyncTask<Void,Void,Void> {
	
	boolean audioOk;
	final Home home;
	
	/** コンストラクタ
	 */
	AudioCheckTask(Home home) {
		this.home = home;
	}
	
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		final String tagTens = "TENS";
		if (Settings.debugLog) {
			Log.i(tagTens, "doInBackground start");
		}
		// 初回のみ極性チェックを実行
		if (home.recMode == 0) {
			home.recMode = -1;
			if (Settings.debugLog) {
				Log.i(tagTens, "before AudioCheckPolarity");
			}
			home.checkAudioPolarity();
		}
		// AudioCheck実行
		if (home.sessionState.polarityChecked) {
			if (Settings.debugLog) {
				Log.i(tagTens, "after AudioCheckPolarity and before AudioCheckId");
			}
			audioOk = home.checkAudioId();
			if (Settings.debugLog) {
				Log.i(tagTens, "after AudioCheckId");
			}
		} else {
			audioOk = false;
		}
		return (null);
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		// 音声チェックダイアログの消去
		if ( home.progressDialog != null ) {
			home.progressDialog.dismiss();
		}
		if ( audioOk ) {
			// 音声チェックOK
			home.redDot.setVisibility(home.visibleState);
			home.sessionState.connected = true;
			// ======== 通知領域への表示 ==========
			home.updateNotification();
			
		} else {
			// 音声チェック NG
			home.redDot.setVisibility(home.hiddenState);
			home.sessionState.connected = false;
			if (Settings.debugLog) {
				Log.i("TENS", "setStreamVolume(0), _af.mic_current="+home.sessionState.micCurrent);
			}
			home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = current
					home.sessionState.micCurrent, 0);
			home.audioInterface.afterVolumeRestore();
		}
		// チェック回数の表示と保存
		if (Settings.showCheckCount) {
			if ( home.toast != null ) {
				home.toast.cancel();
			}
			home.toast = Toast.makeText(
					home, "(Success/Total)=("+home.passCount+"/"+home.checkCount+")", Toast.LENGTH_LONG);
			home.toast.setGravity(Gravity.CENTER, 0, 50);
			home.toast.show();
			home.prefsEditor.putInt("PASS_COUNT", home.passCount);
			home.prefsEditor.putInt("CHECK_COUNT", home.checkCount);
			home.prefsEditor.commit();
			if (Settings.testMode) {
				home.testLogger.logResult();
				home.testLogger.runCount += 1;
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// 音声チェック画面の表示
		home.progressDialog = new ProgressDialog(home);
		home.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (Settings.japaneseMode) {
			home.progressDialog.setTitle(home.resources.getString(R.string.AudioCheckingTitle));
		} else {
			home.progressDialog.setTitle("Checking Audio Device...");
		}
		if (Settings.showCheckCount) {
			StringBuilder builder = new StringBuilder();
			builder.append(home.resources.getString(R.string.AudioCheckingMsg))
					.append("(Success/Total)=(").append(home.passCount).append("/").append(home.checkCount).append(")");
			home.progressDialog.setMessage(builder.toString());
		} else {
				home.progressDialog.setMessage(home.resources.getString(R.string.AudioCheckingMsg));
		}
		home.progressDialog.setCancelable(false);
		home.progressDialog.show();
		// 音量設定（退避＆MAXセット）
		home.savedVolume = home.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = Max
				home.maxVolume, 0);
		if (Settings.debugLog) {
			Log.i("TENS", "setStreamVolume(9):max");
		}
	}
}
