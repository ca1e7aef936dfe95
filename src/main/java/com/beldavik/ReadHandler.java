/*
 * Keeps the owning ApplicationInterface as a ResultListener; declares no methods itself.
 */
package com.beldavik;

class ReadHandler implements ResultListener {
    final ApplicationInterface owner;

    ReadHandler(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }

}
