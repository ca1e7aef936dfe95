/*
 * Keeps the owning ApplicationInterface as a StatusListener; declares no methods itself.
 */
package com.beldavik;

class StatusHandler implements StatusListener {
    final ApplicationInterface owner;

    StatusHandler(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }
}
