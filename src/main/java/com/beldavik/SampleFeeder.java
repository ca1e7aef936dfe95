package com.beldavik;

/**
 * Counts an in-flight sample and queues it on the controller.
 */
class SampleFeeder implements SampleWriter {
    final ApplicationInterface owner;

    SampleFeeder(ApplicationInterface appIface) {
        owner = appIface;
    }

    @Override
    public void writeSample(int value) {
        synchronized (owner) {
            owner.inFlight++;
        }
        owner.controller.addSample(value);
    }
}
