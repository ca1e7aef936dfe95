/*
 * Wraps a single fillBuffer call on the given AudioIO so a thread can run it.
 */
package com.beldavik;

class FillRunnable implements Runnable {
    final AudioIO owner;

    FillRunnable(AudioIO audio) {
        owner = audio;
    }

    public void run() {
        owner.fillBuffer();
    }
}
