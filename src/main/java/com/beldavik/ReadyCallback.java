package com.beldavik;

/**
 * Copies the loopback buffer into the controller samples and notifies
 * the completion listener.
 */
class ReadyCallback implements ReadyListener {
    final TensController owner;

    ReadyCallback(TensController controller) {
        owner = controller;
    }

    public void onReady() {
        owner.samples = owner.audioIO.loopBuffer;
        owner.completionListener.onComplete();
    }
}
