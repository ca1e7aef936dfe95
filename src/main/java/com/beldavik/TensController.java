/*
 * Sits between the application layer and AudioIO: it builds the audio engine, maps strength and
 * frequency settings to internal codes, and queues output samples. generatePulses fills outQueue
 * with a burst and sets refillRequested so the playback thread reloads, while nextSample hands out
 * pendingSamples and returns -1 when none wait. AudioIO is created in a field initializer and
 * prepared by reset, which must come before startStream or startPlayback; stopAll shuts it down
 * and empties both queues. outQueue is guarded by outputLock and pendingSamples by sourceLock.
 */
package com.beldavik;

import android.os.Handler;
import android.util.Log;

import com.syvimex.tens.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Composition layer class for TENS audio generation
 */
public class TensController {
    /**
     * ReadyCallback assigns AudioIO's loopBuffer array itself here, so both names refer to one
     * array.
     */
    public short[] samples;
    private final String logTag = "TENS";
    private SyncTarget modeHandler = null;
    private boolean muted = false;
    private boolean pulseFlag = false;
    private boolean idle = false;
    private int counter = 0;
    private boolean ready = false;
    /**
     * Set by configure from the 0 to 15 strength index; out-of-range input keeps the previous
     * value.
     */
    int strengthCode = 0;
    int frequencyCode = 0;
    private int stepCounter = 0;
    private SyncState syncState = SyncState.INIT;
    private Mode mode = Mode.ACTIVE;
    /**
     * Read by nextSample under sourceLock and cleared by stopAll.
     */
    private List pendingSamples = new ArrayList();
    /**
     * Filled by addSample and generatePulses under outputLock.
     */
    List outQueue = new ArrayList();
    private StepListener stepListener = null;
    private StatusListener statusListener = null;
    private Reporter reporter = null;
    CompletionCallback completionListener = null;
    /**
     * Posted to a Handler by ApplicationInterface.configure.
     */
    public Runnable pulseTask = new PulseRunnable(this);
    StateNotifier stateNotifier = new ControllerStub(this);
    private AudioSink sinkListener = new SinkAdapter(this);
    private ByteSource sourceListener = new ByteQueueSource(this);
    /**
     * Built during field initialization, before the constructor body, so the constructing thread
     * needs a Looper for AudioIO's Handler.
     */
    AudioIO audioIO = new AudioIO();
    private Object sourceLock;
    private Handler handler;
    Object outputLock;


    public TensController() {

        // Accepted because a new AudioIO is not running yet.
        audioIO.setSink(sinkListener);
        audioIO.setSource(sourceListener);
        sourceLock = new Object();
        handler = new Handler();
        outputLock = new Object();

        /*
         * Copies the loopback buffer into samples and notifies the completion listener.
    	 */
        audioIO.setCallback(new ReadyCallback(this));
    }


    /**
     * Returns the object to its initial state.
     */
    public void reset() {
        // Also builds the track, recorder and buffers through prepare.
        syncState = SyncState.INIT;
        audioIO.prepare();
    }


    /**
     * Adds samples to the TENS waveform
     */
    public void addSample(int value) {
        synchronized (outputLock) {
            outQueue.add(value);
        }
    }


    /**
     * Generates a pulse burst
     *
     * @param activePulses
     * @param idlePulses
     */
    public void generatePulses(int activePulses, int idlePulses) {
        // Starts in INACTIVE, so a burst is idlePulses zeros followed by activePulses samples, and
        // then the loop ends. With idle 2, active 3 and pulseFlag true the output is 0, 0, 1, 1,
        // 1. Both counts must be at least 1: with 0, stepCounter never equals -1 and the loop does
        // not end.
        mode = Mode.INACTIVE;
        stepCounter = 0;

        boolean running = true;

        // Drops anything queued earlier so the burst stands alone; fillBuffer clears flushing
        // again.
        clearOutput();
        audioIO.flushing = true;

        while (running) {
            switch (mode) {
                case ACTIVE:
                    if (pulseFlag)
                        addSample(1);
                    else
                        addSample(0);
                    if (stepCounter++ == (activePulses - 1)) {
                        mode = Mode.INACTIVE;
                        stepCounter = 0;
                        running = false;
                    }
                    break;

                case INACTIVE:
                    addSample(0);
                    if (stepCounter++ == (idlePulses - 1)) {
                        mode = Mode.ACTIVE;
                        stepCounter = 0;
                    }
                    break;
            }
        }

        // With output disabled, the playback thread posts fillTask on its next pass.
        audioIO.refillRequested = true;
    }

    /**
     * Maps values from the controller to the internal pulse parameters.
     *
     * @param strengthParam
     * @param freqPam
     * @param pDir
     */
    public void configure(int strengthParam, int freqPam, boolean pDir) {
        pulseFlag = pDir;
        // Maps the index 0 to 15 to a code, so 4 gives 23; any other value only logs and keeps the
        // previous code.
        switch (strengthParam) {
            case 0:
                strengthCode = 12;
                break;
            case 1:
                strengthCode = 16;
                break;
            case 2:
                strengthCode = 20;
                break;
            case 3:
                strengthCode = 22;
                break;
            case 4:
                strengthCode = 23;
                break;
            case 5:
                strengthCode = 24;
                break;
            case 6:
                strengthCode = 25;
                break;
            case 7:
                strengthCode = 26;
                break;
            case 8:
                strengthCode = 27;
                break;
            case 9:
                strengthCode = 28;
                break;
            case 10:
                strengthCode = 29;
                break;
            case 11:
                strengthCode = 30;
                break;
            case 12:
                strengthCode = 31;
                break;
            case 13:
                strengthCode = 32;
                break;
            case 14:
                strengthCode = 33;
                break;
            case 15:
                strengthCode = 34;
                break;
            default:
                if (Settings.logEnabled)
                    Log.e(logTag, "Error Strength value(" + strengthParam + ")");
                break;
        }

        // The index is inverted: freqPam 15 reaches case 0 (329), freqPam 0 reaches case 15
        // (21978), and freqPam 10 reaches case 5 (1098). Out-of-range values log and keep the old
        // code.
        switch (15 - freqPam) {
            case 0:
                frequencyCode = 329;
                break;
            case 1:
                frequencyCode = 439;
                break;
            case 2:
                frequencyCode = 549;
                break;
            case 3:
                frequencyCode = 659;
                break;
            case 4:
                frequencyCode = 879;
                break;
            case 5:
                frequencyCode = 1098;
                break;

            case 6:
                frequencyCode = 2197;
                break;
            case 7:
                frequencyCode = 4395;
                break;
            case 8:
                frequencyCode = 6593;
                break;
            case 9:
                frequencyCode = 8791;
                break;

            case 10:
                frequencyCode = 10989;
                break;
            case 11:
                frequencyCode = 13186;
                break;
            case 12:
                frequencyCode = 15384;
                break;
            case 13:
                frequencyCode = 17582;
                break;
            case 14:
                frequencyCode = 19780;
                break;
            case 15:
                frequencyCode = 21978;
                break;
            default:
                if (Settings.logEnabled)
                    Log.e(logTag, "Error Frequency value(" + freqPam + ")");
                break;
        }
    }


    public void setStepListener(StepListener listener) {
        stepListener = listener;
    }

    public void setCompletionListener(CompletionCallback listener) {
        this.completionListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Enables normal TENS output
     */
    public void setOutputEnabled(boolean enable) {
        // Read by the playback thread on each pass, so the change takes effect at the next buffer.
        audioIO.outputEnabled = enable;
    }


    /**
     * Stops all audio operations and clears internal data buffers.
     */
    public void stopAll() {
        // Joins the audio threads and frees the audio objects before the queues are emptied; reset
        // is needed before audio can run again.
        audioIO.shutdown();
        synchronized (sourceLock) {
            pendingSamples.clear();
        }
        clearOutput();
    }



    /**
     * Begin controller audio recording
     */
    public void startStream() {

        audioIO.startCapture();

    }


    /**
     * Start loopback measurement.<br>
     * The end class of the interface should write data to the controller within
     * the onReady() callback.
     */
    public boolean startSync() {
        // Always true, since startLoopbackThread returns true on every call.
        return audioIO.startLoopbackThread();
    }

    /**
     * Start playback of current output command list
     */
    public void startPlayback() {
        synchronized (this) {
            audioIO.startPlayback();
        }
    }

    /**
     * End playback.
     */
    public void stopPlayback() {
        audioIO.stopPlayback();
    }


    /**
     * Clears the output buffer
     */
    public void clearOutput() {
        synchronized (outputLock) {
            outQueue.clear();
        }
    }


    /**
     * Get the next sample of sequential stereo playback data
     */
    public int nextSample() {

        int val = 0;

        synchronized (sourceLock) {

            // An empty queue yields -1, the value AudioIO's fill methods treat as no pending data.
            if (pendingSamples.size() == 0) {
                val = -1;
            } else {
                val = (Integer) pendingSamples.get(0);
                pendingSamples.remove(0);
            }

            return val;
        }
    }


    /**
     * Issues a stop request to the input stream.
     */
    public void requestStop() {
        // startCapture clears this flag again.
        audioIO.captureStopRequested = true;
    }


}
