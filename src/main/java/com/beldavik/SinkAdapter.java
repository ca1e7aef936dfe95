/*
 * Holds the owning controller as its AudioSink; it declares no methods.
 */
package com.beldavik;

/**
 * Sink event callback implementation.
 */
class SinkAdapter implements AudioSink {
    final TensController owner;

    SinkAdapter(TensController controller) {
        owner = controller;
    }
}
