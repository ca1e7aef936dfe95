package com.beldavik;

/**
 * States used by the sync generator.
 */
enum SyncState {
    INIT, SYNC, DATA1, DATA2, ERR
}
