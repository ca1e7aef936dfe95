package com.beldavik;

/**
 * Control flags for pulse generator
 */
enum Mode {
    ACTIVE, INACTIVE
}
