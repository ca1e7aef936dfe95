package com.beldavik;

/**
 * Writes one sample (command byte) to the controller.
 */
public interface SampleWriter {

    /**
     * @param value The sample value to write
     */
    public void writeSample(int value);
}
