/*
 * Swipe results set by SwipeDetector, which uses only LR, RL, Click and None.
 */
package com.syvimex.tens;

public enum Gesture {
    LR, 
    RL,
    TB,
    BT,
    None,
	Click;
}
