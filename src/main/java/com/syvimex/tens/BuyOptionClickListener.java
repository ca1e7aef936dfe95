/*
 * Handles a choice in the buy-options dialog built by UsedTimesBuyClickListener: it toasts the
 * chosen item's label and, for the first item, opens the used_times_buy screen from the used_times
 * activity held by the outer listener.
 */
package com.syvimex.tens;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

class BuyOptionClickListener implements  DialogInterface.OnClickListener{
	final UsedTimesBuyClickListener outer;
	BuyOptionClickListener(UsedTimesBuyClickListener dialogOnOptionListener, CharSequence[] items) {
		this.outer= dialogOnOptionListener;	
		this.items= items;
	}
	private final CharSequence[] items;
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Toast.makeText(outer.usedTimesActivity.getApplicationContext(),items[arg1],Toast.LENGTH_SHORT).show();
		// Index 0 is the only choice that starts an activity; indexes 1 and 2 just show the label
		// toast again.
		if(arg1==0){
			Log.i("TENS Used Time", "OPEN buy used time view");
			Intent i = new Intent();
			i.setClass(outer.usedTimesActivity, used_times_buy.class);
			outer.usedTimesActivity.startActivity(i);
		}
		else if(arg1==1){
			Toast.makeText(outer.usedTimesActivity.getApplicationContext(),items[arg1],Toast.LENGTH_SHORT).show();		
		}
		else if(arg1==2){
			Toast.makeText(outer.usedTimesActivity.getApplicationContext(),items[arg1],Toast.LENGTH_SHORT).show();		
		}
	}		
}
