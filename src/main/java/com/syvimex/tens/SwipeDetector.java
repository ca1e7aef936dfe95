/*
 * Sorts a touch, using its down and up points, into a horizontal swipe or a click, and stores the
 * result in gesture. Subclasses override hasGesture, which is called right after a swipe is
 * recognised.
 */
package com.syvimex.tens;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
    private Gesture gesture = Gesture.None;
    private float downX, downY, upX, upY;


    public boolean hasGesture(){
    	return gesture!=Gesture.None;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
 		        gesture=Gesture.None;
                // Returning true on DOWN is what makes the view deliver the later UP event.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are down minus up, so a rightward swipe is negative. For example, down 50
                // and up 200 give -150, which is beyond 100 and yields LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // horizontal swipe detection
                if (Math.abs(deltaX) > 100) {
                    // left or right
                    if (deltaX < 0) { 
                        gesture=Gesture.LR;
                        // The result is discarded. The call exists so subclasses can react to the
                        // swipe.
                        hasGesture();
                        break;
                    }
                    if (deltaX > 0) {
                    	gesture=Gesture.RL;
                        hasGesture();
                        break;
                    }
                }
                // Horizontal moves of 100 pixels or less end as Click, and so do all vertical
                // moves.
                gesture=Gesture.Click;
                break;
            }
        }
        // UP and other actions return false, so the touch is not consumed there.
        return false;
    }

}
