package com.beldavik;

/**
 * Called when the loopback buffer has been recorded.
 */
public interface ReadyListener {
    public void onReady();
}
