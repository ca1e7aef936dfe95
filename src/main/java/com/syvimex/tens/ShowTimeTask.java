/*
 * Runnable that opens the logger's name dialog on Home's content view.
 */
package com.syvimex.tens;

class ShowTimeTask implements Runnable{
	final Home home;
	ShowTimeTask(Home h){
		home=h;
	}
	@Override
	public void run() {        		
		home.testLogger.showNameDialog(home.contentView);
	}
}
