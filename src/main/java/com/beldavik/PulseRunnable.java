/*
 * Calls the controller's generatePulses with its current strengthCode and frequencyCode, holding
 * this runnable's own monitor.
 */
package com.beldavik;

class PulseRunnable implements Runnable {
    final TensController owner;

    PulseRunnable(TensController audioController) {
        owner = audioController;
    }

    public void run() {
        synchronized (this) {
            owner.generatePulses(owner.strengthCode, owner.frequencyCode);
        }
    }


}
