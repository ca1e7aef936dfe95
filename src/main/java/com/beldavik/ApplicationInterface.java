package com.beldavik;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.syvimex.tens.Settings;
import com.syvimex.utility.DroidShellCtrl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * External interface to the TENS controller audio subsystem.
 */
public class ApplicationInterface {

    public short[] waveform;
    private static String logTag = "BELDAVIK";
    public Object readLock;
    int sampleIndex, readValue;
    public Object loopbackLock;
    TensController controller;
    private EventDispatcher dispatcher;
    private boolean started = false;
    Timer waitTimer;
    boolean errorRecovery = false; // request a stop after a loopback mismatch
    static final int MAX_INFLIGHT = 50;
    int inFlight = 0;
    private Callback listener = null;
    public long matchCount = 0;
    public int errorCount = 0;
    private Handler handler;
    private DroidShellCtrl shell;
    private Context appContext;
    private Timer sendTimer;
    private Timer delayTimer;
    Object syncObj;
    int[] pendingData;
    private int pendingTotal = 0;
    public boolean running = false;
    public int retries = 0;
    private int protocolLength = 20;

    private CompletionCallback completionCallback = null;


    public ApplicationInterface() {
        initialize();
    }

    /**
     * @param androidContext    the Android application context
     * @param stringTag            Sets the logging tag for the debug console
     */
    public ApplicationInterface(Context androidContext, String stringTag) {
        this.appContext = androidContext;
        // logTag is static, so this tag replaces the one used by every ApplicationInterface
        // instance, including ones already built.
        this.logTag = stringTag;
        initialize();
    }

    /**
     * Sets up the class for playback/recording and loads the beldavik native library.
     */
    private void initialize() {
        // With the no-argument constructor appContext is still null at this point, so the shell is
        // created without a context.
        shell = new DroidShellCtrl(appContext, this.logTag);
        shell.loadLib("beldavik");

        handler = new Handler();
        dispatcher = new EventDispatcher();
        controller = new TensController();
        // reset() runs AudioIO.prepare(), which allocates the AudioTrack and AudioRecord; they
        // must exist before any capture or playback call.
        controller.reset();
        // Field initializers, including the listener fields declared further down, run before the
        // constructor body, so these listeners are already non-null here.
        controller.setStepListener(stepListener);
        controller.setStatusListener(statusListener);
        dispatcher.addListener(resultListener);
        dispatcher.addListener(feedbackListener);

        readLock = new Object();
        syncObj = new Object();


        //Setup callback from waveform generator
        controller.setCompletionListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                waveform = controller.samples;

                // notify() requires holding syncObj; this blocks until generateWaveform has
                // entered wait() and released the lock.
                synchronized (syncObj) {
                    syncObj.notify();
                }


            }
        });


    }

    /**
     * Stops all audio playback, capture, and loopback threads.  Should be called to clean up
     * on a failed app termination if possible.
     */
    public void stop() {
        // Timers are cancelled before the shutdown so a send or sync that has not started yet does
        // not run against released audio objects.
        if (sendTimer != null)
            sendTimer.cancel();
        if (delayTimer != null)
            delayTimer.cancel();
        controller.stopAll();
    }


    /**
     * Set the length of data packets sent to the controller
     */
    public void setProtocolLength(int length) {
        this.protocolLength = length;
    }

    /**
     * Sets TENS waveform parameters and synchronizes loopback.  Call
     * this prior to an attempt to send data.
     */
    public void configure(int strengthParam, int frequencyParam, boolean pulseParam) {
        // Output is turned off first so the playback loop switches to replaying the buffered
        // waveform; pulseTask then runs later on this handler's thread.
        controller.setOutputEnabled(false);
        controller.configure(strengthParam, frequencyParam, pulseParam);
        handler.post(controller.pulseTask);
    }


    /**
     * Enables a TENS output waveform
     */
    public void setOutputEnabled(boolean state) {
        controller.setOutputEnabled(state);
    }


    /**
     * Sends the controller a command sequence.
     */
    private void sendCommands(int commandSequence[]) {
        // A short sequence is only logged; it is still queued in full.
        if (commandSequence.length < protocolLength)
            if (Settings.logEnabled)
                Log.e(logTag, "sendAudioCmd:Error!! message length is less than protocol length(" + protocolLength + ")");

        for (int i = 0; i < commandSequence.length; i++) {
            if (Settings.logEnabled)
                Log.i(logTag, "sendAudioCmd, byte" + i + "=" + Integer.toHexString(commandSequence[i]));
            controller.addSample(commandSequence[i]);
        }
    }


    /**
     * Converts the recorded waveform into data bytes.
     *
     * @param samples    Recorded samples.
     * @param inputSize  Size of the samples array.
     * @param packetSize Protocol length.
     * @param doInvert   Flag passed through to the native converter.
     */
    public native byte[] ConvertWaveformToData(short[] samples, int inputSize, int packetSize, boolean doInvert);


    public SampleWriter feedbackListener = new SampleFeeder(this);
    private ResultListener resultListener = new ReadHandler(this);
    private StatusListener statusListener = new StatusHandler(this);
    private StepListener stepListener = new StepHandler(this);
    Runnable loopbackTask = new LoopbackRunnable(this);
    Runnable waitStarter = new WaitTimerStarter(this);
    Reporter reporter = new ReportHandler(this);


    /**
     * Starts playback of the TENS waveform.
     */
    public void startPlayback() {
        controller.startPlayback();
    }


    /**
     * Stops playback of the TENS waveform.
     */
    public void stopPlayback() {
        controller.stopPlayback();
    }


    /**
     * Called after the user's volume is restored: ends the check's playback.
     */
    public void afterVolumeRestore() {
        stopPlayback();
    }


    /**
     * Called after the volume is set to maximum: starts playback.
     */
    public void afterVolumeMax() {
        startPlayback();
    }


    /**
     * Sends the command list, waits for the recorded waveform and converts it to bytes.
     */
    public byte[] generateWaveform(int commandList[], boolean invert, boolean doLog) {
        // syncObj is held from here until wait() releases it, so the completion callback cannot
        // notify before this thread is waiting.
        synchronized (syncObj) {
            pendingData = commandList;

            // Timers left over from an earlier call are cancelled so their sends and syncs do not
            // land in this new recording.
            if (sendTimer != null) {
                sendTimer.cancel();
                sendTimer.purge();
            }

            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer.purge();
            }

            // Capture starts first so that the recording already runs when the commands go out at
            // 100 ms and the sync starts at 150 ms.
            controller.startStream();  // start recording before timer scheduling

            /**
             * Send the command sequence after 100 ms.
             */
            sendTimer = new Timer();
            sendTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendCommands(pendingData);
                }
            }, 100);

            /**
             * Start the sync thread after 150 ms.
             */
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    controller.startSync();
                }
            }, 150);

            //wait for pulse completed
            try {
                // On interrupt the exception is only logged and the method goes on to convert
                // whatever controller.samples holds at that moment.
                syncObj.wait();

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(logTag, "_syncObj InterruptException Error!! message=" + e);
            }


            short[] tWave = new short[controller.samples.length];

            for (int i = 0; i < controller.samples.length; i++) {
                // -1 - x is the bitwise complement of a short, so it stays in range: 0 becomes -1
                // and 32767 becomes -32768, whereas negating -32768 would overflow.
                tWave[i] = (short) (invert ? (-1 - controller.samples[i]) : controller.samples[i]);
            }
            byte[] wf = ConvertWaveformToData(tWave, tWave.length, protocolLength, doLog);

            return wf;
        }
    }
}
