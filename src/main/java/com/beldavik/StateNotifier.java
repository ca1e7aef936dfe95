package com.beldavik;

/**
 * Receives state changes of the audio I/O.
 */
public interface StateNotifier {
}
