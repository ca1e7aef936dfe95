/*
 * Runs the playback loop for one AudioIO: until stopRequested is set it writes either freshly
 * built pulse frames or the stored block, and owner.running is true only while the loop is active.
 */
package com.beldavik;

class PlaybackRunnable implements Runnable {
    final AudioIO owner;

    PlaybackRunnable(AudioIO audio) {
        owner = audio;
    }

    @Override
    public void run() {
        synchronized (this) {
            owner.running = true;
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            while (owner.stopRequested == false) {
                if (owner.outputEnabled) {
                    owner.fillPulsePattern();
                    owner.track.write(owner.outBuffer, 0, owner.writeCount);
                } else {
                    if (owner.refillRequested) {
                        owner.buffering = true;
                        owner.handler.post(owner.fillTask);
                        owner.refillRequested = false;
                        // While fillTask runs on the handler thread, silence keeps the track fed
                        // until fillBuffer clears buffering.
                        while (owner.buffering && (owner.stopRequested == false)) {
                            owner.track.write(owner.silenceBuffer, 0, owner.bufferSize);
                        }
                    }
                    int startOffset = 0;
                    int outCount = owner.writeCount;
                    // Writes in bufferSize chunks: 3200 shorts with a bufferSize of 1000 go out as
                    // 1000, 1000, 1000, then 200 from offset 3000.
                    while (outCount > owner.bufferSize) {
                        owner.track.write(owner.outBuffer, startOffset, owner.bufferSize);
                        startOffset += owner.bufferSize;
                        outCount -= owner.bufferSize;
                    }
                    owner.track.write(owner.outBuffer, startOffset, outCount);
                }
            }

            // Resetting the flag lets the next startPlayback run without clearing it first.
            owner.stopRequested = false;
            owner.running = false;
        }
    }
}
