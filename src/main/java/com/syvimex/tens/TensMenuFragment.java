/*
 * Inflates a two-page menu, shows the first page and hides the second, and lets a touch listener
 * swap the pages on each swipe. Settings.fragmentActive is true from view creation until
 * onDestroy. toggleCount starts at 1, which TouchToggleListener reads as page one showing.
 */
package com.syvimex.tens;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TensMenuFragment extends Fragment{
    private ViewGroup root;
    int toggleCount;
    FrameLayout page1, page2;
	private boolean ready = false;
	final TensMenuFragment self=this;
	private LinearLayout container;
	private com.google.ads.h adView;
	
	private int hiddenState=View.GONE;
	int visibleState=View.VISIBLE;
	int invisibleState=View.INVISIBLE;
	
	public static Fragment newInstance(Context context) {
		TensMenuFragment f = new TensMenuFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Settings.fragmentActive=true;
		root = (ViewGroup) inflater.inflate(R.layout.tensmenu, container, false);
		// An odd count means page one is visible, and each swipe adds one.
		toggleCount=1;
		page1 = (FrameLayout) root.findViewById(R.id.tensmenup1);
		page2 = (FrameLayout) root.findViewById(R.id.tensmenup2);
		page1.setVisibility(visibleState);
		// INVISIBLE, unlike GONE, keeps page two's layout space while it is hidden.
		page2.setVisibility(invisibleState);
		root.setOnTouchListener(new TouchToggleListener(this));
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView!=null){
			container.removeView(adView);
			adView.a();
		}
		Settings.fragmentActive=false;
	}
}
