package com.beldavik;

/**
 * Sink for AudioIO audio events.
 */
public interface AudioSink {
}
