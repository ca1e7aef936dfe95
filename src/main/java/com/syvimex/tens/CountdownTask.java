/*
 * Each timer run advances the shared Home elapsed counters by one second, derives the remaining
 * time by borrow subtraction, posts a UI refresh, then carries seconds into minutes and hours.
 */
package com.syvimex.tens;

import java.util.TimerTask;

/*
 *   タイマ処理
 *       残り時間を表示する。
 */
class CountdownTask extends TimerTask {	

	final Home home;
	
	/** コンストラクタ
	 */
	CountdownTask(Home home) {
		this.home = home;
	}
	
	/* (非 Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		home.elapsedSec++;			// カウンタを1コマ進める
		// With startHour 10 and elapsedSec now 11, secBorrow is 1, so prevSec becomes 60 + (10 -
		// 11) = 59.
		int secBorrow = (home.startHour < home.elapsedSec) ? 1: 0;
		int minBorrow = (home.startMin-secBorrow < home.elapsedMin)? 1:0;
		home.prevSec = 60*secBorrow + (home.startHour - home.elapsedSec);
		home.prevMin = (home.startMin - home.elapsedMin - secBorrow + 60*minBorrow);
		home.prevHour = (home.startSec-home.elapsedHour-minBorrow);
		home.uiHandler.post(home.updateUiRunnable);
		if (home.elapsedSec == 60) {
			home.elapsedMin++;			// カウンタを1コマ進める
			home.elapsedSec = 0;
		}
		if (home.elapsedMin == 60 ){
			home.elapsedHour++;
			home.elapsedMin = 0;
		}
		if (home.elapsedHour == 24 ){
			home.elapsedHour = 0;
		}
	}
}
