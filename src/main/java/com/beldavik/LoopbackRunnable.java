/*
 * Each round needs a free in-flight slot, then blocks on loopbackLock until a notify arrives,
 * normally from the timer that owner.waitStarter arms. After waking it cancels that timer and
 * reads one sample from the controller. If the owner is still running, it adds to matchCount or
 * errorCount; on a mismatch it may ask the controller to stop.
 */
package com.beldavik;

/**
 * Sends a test pattern, waits for it to come back and compares it,
 * then increments the index.
 */
class LoopbackRunnable implements Runnable {
    Thread worker;
    final ApplicationInterface owner;

    LoopbackRunnable(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }

    public void run() {
        while (owner.running) {
            // While inFlight is at MAX_INFLIGHT the round is skipped; this loop never changes
            // inFlight.
            if (owner.inFlight < ApplicationInterface.MAX_INFLIGHT) {
                owner.feedbackListener.writeSample(owner.sampleIndex);

                // The starter thread sets owner.waitTimer; its task's notify ends the wait below.
                worker = new Thread(owner.waitStarter);
                worker.start();

                synchronized (owner.loopbackLock) {
                    try {
                        owner.loopbackLock.wait();
                    } catch (InterruptedException e) {
                        System.out.printf("Error for_loopback_obj.wait(): %s\n", e.getMessage());
                    }
                }

                // Stops a pending notify so it cannot end the next round's wait early.
                if (owner.waitTimer != null)
                    owner.waitTimer.cancel();

                if (owner.running) {
                    owner.readValue = owner.controller.nextSample();
                    // Only the low byte is compared, since a read sample is one byte.
                    if (owner.readValue == (owner.sampleIndex & 0xff)) {
                        owner.matchCount++;
                    } else {
                        owner.errorCount++;
                        if (owner.errorRecovery)
                            owner.controller.requestStop();
                        System.out.printf("Error: Expect/Read = %x/%x\n",
                                owner.sampleIndex & 0xff, owner.readValue);
                    }
                }

                // The low byte wraps from 255 to 0 and bits 0x300 are kept; for example 0x1FF
                // becomes 0x100 and 0x0FF becomes 0.
                if ((owner.sampleIndex & 0xff) == 255)
                    owner.sampleIndex = owner.sampleIndex & 0x300;
                else
                    owner.sampleIndex++;
            }
        }
    }
}
