package com.beldavik;

/**
 * Called when a frame of the waveform is complete.
 */
public interface CompletionCallback {
    public void onComplete();
}
