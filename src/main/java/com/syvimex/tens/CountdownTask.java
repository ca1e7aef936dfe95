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
		home.secCounter++;			// カウンタを1コマ進める
		int secBorrow = (home.startHour < home.secCounter) ? 1: 0;
		int minBorrow = (home.startMin-secBorrow < home.minCounter)? 1:0;
		int hourBorrow = (home.startSec-minBorrow < home.hourCounter)? 1:0;
		home.prevSec = 60*secBorrow + (home.startHour - home.secCounter);
		home.prevMin = (home.startMin - home.minCounter - secBorrow + 60*minBorrow);
		home.prevHour = (home.startSec-home.hourCounter-minBorrow);
		home.uiHandler.post(home.hideRunnable);
		if (home.secCounter == 60) {
			home.minCounter++;			// カウンタを1コマ進める
			home.secCounter = 0;
		}
		if (home.minCounter == 60 ){
			home.hourCounter++;
			home.minCounter = 0;
		}
		if (home.hourCounter == 24 ){
			home.hourCounter = 0;
		}
	}
}
