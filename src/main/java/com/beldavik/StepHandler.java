/*
 * Keeps the owning ApplicationInterface as a StepListener; declares no methods itself.
 */
package com.beldavik;

class StepHandler implements StepListener {
    final ApplicationInterface owner;

    StepHandler(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }
}
