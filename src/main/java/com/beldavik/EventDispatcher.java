package com.beldavik;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of the application interface.
 */
class EventDispatcher {
    private List<ResultListener> resultListeners = new ArrayList<ResultListener>();
    private List<SampleWriter> sampleWriters = new ArrayList<SampleWriter>();

    /**
     * Adds a listener for results.
     */
    public void addListener(ResultListener listener) {
        resultListeners.add(listener);
    }

    /**
     * Adds a writer for samples.
     */
    public void addListener(SampleWriter writer) {
        sampleWriters.add(writer);
    }
}
