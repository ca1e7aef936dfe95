/*
 * Stores a new Timer on the owner, so the loopback loop can cancel it after waking, and schedules
 * a single task on it.
 */
package com.beldavik;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts a timer that wakes the loopback wait after 1.5 seconds.
 */
class WaitTimerStarter implements Runnable {
    final ApplicationInterface owner;

    WaitTimerStarter(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }

    @Override
    public void run() {
        owner.waitTimer = new Timer();
        owner.waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // notify must hold the monitor; it wakes one thread waiting on loopbackLock,
                // ending that wait.
                synchronized (owner.loopbackLock) {
                    owner.loopbackLock.notify();
                }
            }
        }, 1500);
    }
}
