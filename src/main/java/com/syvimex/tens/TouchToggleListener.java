/*
 * Swaps the owner fragment's pages on each recognised swipe. For example, a count of 1 becomes 2,
 * which is even, so page two shows.
 */
package com.syvimex.tens;

class TouchToggleListener extends SwipeDetector {
	final TensMenuFragment owner;

	TouchToggleListener(TensMenuFragment o){
		owner=o;
	}
	@Override
	public boolean hasGesture(){
		owner.toggleCount+=1;
		if ((owner.toggleCount&0x01)==0x01){
			owner.page1.setVisibility(owner.visibleState);
			owner.page2.setVisibility(owner.invisibleState);
		}
		else{
			owner.page1.setVisibility(owner.invisibleState);
			owner.page2.setVisibility(owner.visibleState);
		}
		return false;
	}
}
