package com.beldavik;

/**
 * Receives status events from the TENS controller.
 */
public interface StatusListener {
}
