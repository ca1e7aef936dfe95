/*
 * Keeps the owning TensController as a StateNotifier; declares no methods of its own.
 */
package com.beldavik;

class ControllerStub implements StateNotifier {
    final TensController owner;

    ControllerStub(TensController controller) {
        owner = controller;
    }
}
