/*
 * Runs an audio device check as an AsyncTask, keeping all shared state in the Home activity.
 * onPreExecute runs first on the UI thread: it shows a spinner dialog, saves the music-stream
 * volume and raises it to maximum. doInBackground then runs the checks on a worker thread.
 * onPostExecute runs last on the UI thread: it closes the dialog, sets the red dot and audioReady,
 * and on success updates the notification; on failure it sets the volume back and notifies
 * audioInterface. When counting is on, it also shows and saves the pass and check totals.
 */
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
	
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
	 */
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
		if (Settings.debug) {
			Log.i(tagTens, "doInBackground start");
		}
		// 初回のみ極性チェックを実行
		if (home.recMode == 0) {
			// Setting recMode to -1 before the call means only a run that finds recMode at 0 does
			// the polarity check, whatever that check finds.
			home.recMode = -1;
			if (Settings.debug) {
				Log.i(tagTens, "before AudioCheckPolarity");
			}
			home.checkAudioPolarity();
		}
		// AudioCheck実行
		if (home.deviceState.polarityChecked) {
			if (Settings.debug) {
				Log.i(tagTens, "after AudioCheckPolarity and before AudioCheckId");
			}
			// The ID check runs only after polarity has been confirmed.
			audioOk = home.checkAudioId();
			if (Settings.debug) {
				Log.i(tagTens, "after AudioCheckId");
			}
		} else {
			// If polarity was never confirmed, the ID check is skipped and the result counts as
			// failed.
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
			home.redDot.setVisibility(home.hiddenMode);
			home.deviceState.audioReady = true;
			// ======== 通知領域への表示 ==========
			home.updateNotification();
			
		} else {
			// 音声チェック NG
			home.redDot.setVisibility(home.visibleMode);
			home.deviceState.audioReady = false;
			if (Settings.debug) {
				Log.i("TENS", "setStreamVolume(0), _af.mic_current="+home.deviceState.micVolume);
			}
			// On failure the music stream is set to deviceState.micVolume with flag 0, so no
			// volume UI is shown.
			home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = current
					home.deviceState.micVolume, 0);
			home.audioInterface.afterVolumeRestore();
		}
		// チェック回数の表示と保存
		if (Settings.countOn) {
			// Cancelling the previous toast keeps count messages from queueing up one after
			// another.
			if ( home.toast != null ) {
				home.toast.cancel();
			}
			home.toast = Toast.makeText(
					home, "(Success/Total)=("+home.passCount+"/"+home.checkCount+")", Toast.LENGTH_LONG);
			home.toast.setGravity(Gravity.CENTER, 0, 50);
			home.toast.show();
			// The counts are saved under fixed keys; commit writes them synchronously before this
			// method returns.
			home.prefsEditor.putInt("PASS_COUNT", home.passCount);
			home.prefsEditor.putInt("CHECK_COUNT", home.checkCount);
			home.prefsEditor.commit();
			// Logging only happens when counting is also on, because it is nested inside that
			// check.
			if (Settings.loggerOn) {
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
		if (Settings.resMode) {
			home.progressDialog.setTitle(home.getResources().getString(R.string.AudioCheckingTitle));
		} else {
			home.progressDialog.setTitle("Checking Audio Device...");
		}
		if (Settings.countOn) {
			StringBuilder builder = new StringBuilder();
			builder.append(home.getResources().getString(R.string.AudioCheckingMsg))
					.append("(Success/Total)=(").append(home.passCount).append("/").append(home.checkCount).append(")");
			home.progressDialog.setMessage(builder.toString());
		} else {
				home.progressDialog.setMessage(home.getResources().getString(R.string.AudioCheckingMsg));
		}
		// The dialog cannot be dismissed by the user, so it stays up until onPostExecute dismisses
		// it.
		home.progressDialog.setCancelable(false);
		home.progressDialog.show();
		// 音量設定（退避＆MAXセット）
		home.currentVolume = home.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		home.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,			// Volume = Max
				home.maxVolume, 0);
		if (Settings.debug) {
			Log.i("TENS", "setStreamVolume(9):max");
		}
	}
}
