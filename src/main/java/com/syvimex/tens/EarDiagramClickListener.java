/*
 * Click listener that keeps an EarAcupointFragment reference; its onClick body is empty, so a
 * click runs no code.
 */
package com.syvimex.tens;

import android.view.View;

class EarDiagramClickListener implements View.OnClickListener {
	final EarAcupointFragment fragment;
	EarDiagramClickListener(EarAcupointFragment earAcupointFragment) {
		this.fragment = earAcupointFragment;
	} 
	
	@Override
	public void onClick(View arg0) {
	}
	
}
