/*
 * Keeps the owning ApplicationInterface as a Reporter; declares no methods itself.
 */
package com.beldavik;

class ReportHandler implements Reporter {
    final ApplicationInterface owner;

    ReportHandler(ApplicationInterface applicationInterface) {
        owner = applicationInterface;
    }
}
