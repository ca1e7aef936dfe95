package com.beldavik;

/**
 * Receives results from the event dispatcher.
 */
public interface ResultListener {
}
