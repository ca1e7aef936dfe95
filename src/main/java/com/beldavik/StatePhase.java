package com.beldavik;

/**
 * Phases of the audio I/O state.
 */
enum StatePhase {
    INITIAL
}
