/*
 * Takes the oldest entry from the controller's outQueue while holding outputLock, so taking and
 * removing it happen together; returns -1 when the queue is empty.
 */
package com.beldavik;

/**
 * Sample data source.
 */
class ByteQueueSource implements ByteSource {
    int current;
    final TensController owner;

    ByteQueueSource(TensController controller) {
        owner = controller;
    }

    public int nextSample() {
        synchronized (owner.outputLock) {
            if (owner.outQueue.size() > 0) {
                current = (Integer) owner.outQueue.get(0);
                owner.outQueue.remove(0);
            } else {
                current = -1;
            }
        }
        return current;
    }
}
