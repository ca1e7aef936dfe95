package com.beldavik;

/**
 * Playback states of the audio output.
 */
enum PlayState {
    IDLE
}
