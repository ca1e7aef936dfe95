package com.beldavik;

import java.util.Arrays;

/**
 * Capture thread: records the answer into the loopback buffer until it is
 * full, a stop is requested or no more data comes, then calls the ready callback.
 */
class SyncRunnable implements Runnable {
    final AudioIO owner;

    SyncRunnable(AudioIO audio) {
        owner = audio;
    }

    public void run() {
        short[] buffer = owner.loopBuffer;

        // Capture ends on either stop flag or once the loop buffer is full; sampleCount is the
        // write position and never passes buffer.length.
        while (!owner.captureStopRequested && !owner.stopRequested && owner.sampleCount < buffer.length) {
            int read = owner.recorder.read(owner.recBuffer, 0, owner.recBuffer.length);
            if (read <= 0)
                break;  // no data: the answer is what was captured so far
            // The last read is trimmed so the copy stays inside the buffer; with 1000 slots left
            // and 4096 read, only 1000 are copied.
            int count = Math.min(read, buffer.length - owner.sampleCount);
            System.arraycopy(owner.recBuffer, 0, buffer, owner.sampleCount, count);
            owner.sampleCount += count;
        }
        // clear what an earlier capture left behind
        Arrays.fill(buffer, owner.sampleCount, buffer.length, (short) 0);

        // The recorder is stopped before onReady, so the callback sees a finished capture.
        owner.recorder.stop();
        if (owner.callback != null)
            owner.callback.onReady();
    }
}
