/*
 * Each click flips LogCapture's recording flag and relabels the clicked button. It also raises
 * startRequested or stopRequested for the state just entered.
 */
package com.syvimex.tens;

import android.view.View;
import android.widget.Button;

class PlayToggleListener implements View.OnClickListener{
	final LogCapture owner;
	PlayToggleListener(LogCapture o){
		owner=o;
	}	
	@Override
	public void onClick(View v) {
		Button playButton;
		owner.recording=!owner.recording; 
		// The cast requires this listener to be attached only to a Button.
		playButton=(Button)v;
		if (owner.recording){
			playButton.setText("播放中");		
			owner.startRequested=true;
		}
		else {
			playButton.setText("播放並量測");
			owner.stopRequested=true;
		}
	}
}
