/*
 * Turns queued byte values into a full-scale 16-bit stereo square-wave stream on an AudioTrack,
 * and captures the microphone through an AudioRecord. prepare allocates the track, recorder and
 * buffers, so it must run before startCapture or startPlayback, and shutdown joins the threads and
 * releases everything again. The playback thread in PlaybackRunnable calls fillPulsePattern, which
 * frames each byte with start and stop bits, or replays the block built by fillBuffer when
 * outputEnabled is false. Flags such as stopRequested, buffering and refillRequested are plain
 * fields shared between the caller, that thread and the handler thread.
 */
package com.beldavik;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.syvimex.tens.Settings;

/**
 * Primary class for audio control (TENS)
 *
 */
public class AudioIO {
    /**
     * Set through setCallback; TensController installs a ReadyCallback here.
     */
    ReadyListener callback;
    private final String tag = "TENS";  //  ログ用 タグ
    private final int sampleRate = 44100;  //  サンプルレート
    private final int recordRate = 44100;
    /**
     * Capacity of outBuffer in shorts; fillBuffer logs once writeCount reaches it.
     */
    private final int maxBufferSize = 200000;
    public short[] recBuffer;
    private int freqDivisor = 11000;
    private final int strengthStep = 2750;
    private int symbol;
    /**
     * Read on every pass of the playback thread: true sends freshly built fillPulsePattern output,
     * false replays the block built by fillBuffer.
     */
    public boolean outputEnabled = true;
    private int pulseDivisor = 3000;
    Thread playThread;
    Thread syncThread;
    public boolean[] flags;

    private final short pattern1 = (short) 0x5554;
    short[] outBuffer;   // Output buffer
    private final short pattern2 = (short) 0xaaab;
    private final short zeroLevel = 0;
    private final int recThreshold = 10000;
    private final int centerValue = 2048;

    int recLength = 2048;
    public short[] loopBuffer;
    public int sampleCount;
    int writeCount; //  ページバッファ書き込み位置
    private int readPos = 0;

    private final int bitDepth = 16;    //  PCMデータサイズ
    /**
     * Evaluated once from the initializers, 44100 / 3000 = 14.7; assigning pulseDivisor later does
     * not change it.
     */
    private float strengthRate = (float) sampleRate / pulseDivisor;
    private final int frameLen = 24;
    /**
     * Likewise fixed when the object is built: 44100 / 11000 ≈ 4.009.
     */
    private float frequencyRate = (float) sampleRate / freqDivisor;

    /**
     * Every symbol is drawn only from these two extremes, so the output is a square wave.
     */
    private short maxSample = Short.MAX_VALUE;
    private short minSample = Short.MIN_VALUE;
    private ByteSource source = null; // byte source
    private AudioSink sink = null;
    int bufferSize;  //    最小バッファサイズ
    private StateNotifier controller = null;
    private boolean sourceSet = false;

    PlayState playState = PlayState.IDLE;   //  再生状態
    private int idleCount = 0;

    private boolean pulsing = false;
    public boolean captureStopRequested = false;
    /**
     * Starts true so the first pass with output disabled posts fillTask; generatePulses sets it
     * true again after queueing a new burst.
     */
    public boolean refillRequested = true;
    public boolean flushing = false;
    private short lastSample = 0;
    private float sampleLevel = 0.0F;
    public boolean running = false;
    /**
     * Set by the playback thread before it posts fillTask and cleared by fillBuffer; while it is
     * true that thread keeps writing silenceBuffer.
     */
    public boolean buffering = false;
    /**
     * Checked by PlaybackRunnable's loop; stopPlayback and shutdown set it, and the loop resets it
     * to false when it exits.
     */
    boolean stopRequested = false;

    private boolean bufferReady = false;
    private StatePhase statePhase = StatePhase.INITIAL;
    AudioTrack track;
    AudioRecord recorder;
    private int[] history = new int[4];
    private int histIndex = 0;
    private int histCount = 0;
    private float phase;
    private boolean initialized = false;
    short[] silenceBuffer;
    Runnable fillTask = new FillRunnable(this);
    Runnable playTask = new PlaybackRunnable(this);
    Runnable syncTask = new SyncRunnable(this);
    /**
     * Created on the thread that builds this object, so that thread needs a Looper; fillTask
     * posted here runs there, not on the playback thread.
     */
    Handler handler = new Handler();


    /**
     * Writes the current bit pattern
     *
     * @param offset   Array index of output buffer
     * @param pattern    1  or  0  (value of current bit)
     */
    private void writeStereoPattern(int offset, byte pattern) {
        // Each call fills 8 shorts, four interleaved left/right frames. For 1 the channels are in
        // opposite phase and swap midway (L max, R min, then L min, R max); for 0 both channels
        // sit at min for two frames, then at max for two.
        if (pattern == 1) {
            outBuffer[offset + 0] = maxSample;
            outBuffer[offset + 1] = minSample;
            outBuffer[offset + 2] = maxSample;
            outBuffer[offset + 3] = minSample;

            outBuffer[offset + 4] = minSample;
            outBuffer[offset + 5] = maxSample;
            outBuffer[offset + 6] = minSample;
            outBuffer[offset + 7] = maxSample;
        } else if (pattern == 0) {
            outBuffer[offset + 0] = minSample;
            outBuffer[offset + 1] = minSample;
            outBuffer[offset + 2] = minSample;
            outBuffer[offset + 3] = minSample;

            outBuffer[offset + 4] = maxSample;
            outBuffer[offset + 5] = maxSample;
            outBuffer[offset + 6] = maxSample;
            outBuffer[offset + 7] = maxSample;
        } else {
            // Only 0 and 1 reach here from fillPulsePattern, which masks each bit with 0x01.
            Log.e(tag, "Error!!UpdateStereoBuf: Data value(" + pattern + ") is not correct!!");
        }
    }


    /**
     * Page data read
     *
     */
    final void fillBuffer() {
        // Locks the AudioIO instance, the same monitor fillPulsePattern uses, so the two never
        // write outBuffer at the same time.
        synchronized (this) {
            int sampleWriteEnd = 0;
            // Keeps the previous block length so it can be restored when the source has nothing
            // queued.
            sampleWriteEnd = writeCount;
            writeCount = 0;

            // Drains the source until it returns -1; each symbol becomes 8 shorts in outBuffer.
            while ((symbol = source.nextSample()) != -1) {
                switch (symbol) {
                    // 1: both channels at max for two frames, then both at min for two frames.
                    case 1:
                        for (int t = 0; t < 4; t++) {
                            if (t < 2) {
                                outBuffer[writeCount + t * 2 + 0] = maxSample;
                                outBuffer[writeCount + t * 2 + 1] = maxSample;
                            } else {
                                outBuffer[writeCount + t * 2 + 0] = minSample;
                                outBuffer[writeCount + t * 2 + 1] = minSample;
                            }
                        }
                        writeCount += 8;
                        break;

                    // 0: channels in opposite phase, L min / R max for two frames, then L max / R
                    // min.
                    case 0:
                        for (int t = 0; t < 4; t++) {
                            if (t < 2) {
                                outBuffer[writeCount + t * 2 + 0] = minSample;
                                outBuffer[writeCount + t * 2 + 1] = maxSample;
                            } else {
                                outBuffer[writeCount + t * 2 + 0] = maxSample;
                                outBuffer[writeCount + t * 2 + 1] = minSample;
                            }
                        }
                        writeCount += 8;
                        break;

                    // Any other value writes nothing and does not advance writeCount.
                    default:
                        if (Settings.logEnabled)
                            Log.e(tag, "_pulse_st = ERROR");
                        break;
                }

                // At the limit the remaining symbols are drained only to count them, 8 shorts
                // each, and the total is logged.
                if (writeCount >= maxBufferSize) {
                    // Buffer limit
                    sampleWriteEnd = writeCount;
                    while (source.nextSample() != -1) {
                        sampleWriteEnd += 8;
                    }
                    Log.e(tag, "ERROR, buf_cntr over, BufSize/buf_cntr= " + maxBufferSize + "/" + sampleWriteEnd);
                }
            }
            // Restoring sampleWriteEnd makes the playback thread replay the old block unchanged;
            // buffering is still cleared so it stops writing silence.
            if (writeCount == 0) {
                // Nothing queued: keep the previous waveform length
                buffering = false;
                writeCount = sampleWriteEnd;
            } else {
                int cyclesWritten = writeCount;
                if (writeCount > 0) {

                    // Tiles the new block back to back while one more copy stays below bufferSize.
                    // With an 800-short block and a bufferSize of 3528 this gives 1600, 2400 and
                    // 3200, then 4000 is not below 3528, so writeCount stays 3200. A block of half
                    // bufferSize or more is not repeated.
                    while (writeCount + cyclesWritten < bufferSize) {
                        for (int t = 0; t < cyclesWritten; t++)
                            outBuffer[writeCount + t] = outBuffer[t];
                        writeCount += cyclesWritten;
                    }
                }

                // Clears flushing, set by generatePulses, and buffering, which releases the
                // waiting playback thread.
                flushing = false;
                buffering = false;
            }
        }
    }


    /**
     * Fills the output buffer with queued bytes, each sent as a 0 start bit,
     * eight data bits (least significant first) and a 1 stop bit.
     * While nothing is queued a 1 is sent.
     */
    final void fillPulsePattern() {
        // Unlike fillBuffer, this rebuilds the buffer on every call and stops at the first symbol
        // boundary at or past bufferSize, so a byte begun just below the limit is still finished
        // and can run past it by under 80 shorts.
        synchronized (this) {
            writeCount = 0;

            while (writeCount < bufferSize) {

                // Each byte takes 10 symbols, 80 shorts; for 0x03 the order is 0, 1, 1, 0, 0, 0,
                // 0, 0, 0, 1.
                symbol = source.nextSample();
                if (symbol == -1) {
                    // Idle: send 1
                    writeStereoPattern(writeCount, (byte) 1);
                    writeCount += 8;
                } else {
                    // 開始信号 0
                    writeStereoPattern(writeCount, (byte) 0);
                    writeCount += 8;

                    // 本文
                    for (int cycle = 0; cycle < 8; cycle++) {
                        byte pattern = (byte) (symbol & 0x01);
                        writeStereoPattern(writeCount, pattern);
                        writeCount += 8;
                        symbol = symbol >> 1;
                    }

                    // 終了信号 1
                    writeStereoPattern(writeCount, (byte) 1);
                    writeCount += 8;
                }
            }
        }
    }

    /**
     * Initializes I/O
     */
    private void initBuffers() {
        // The platform's minimum for 16-bit stereo at sampleRate; this class uses it as the short
        // count for silence writes and as the fill target.
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        if (Settings.logEnabled)
            Log.i(tag, "getMinBufferSize= " + bufferSize);

        outBuffer = new short[maxBufferSize];
        silenceBuffer = new short[bufferSize];


        // Each 8-short step holds the same frames as an idle 1 symbol from writeStereoPattern.
        for (int c = 0; c < bufferSize / 4; c += 8) {
            for (int t = 0; t < 4; t++) {
                if (t < 2) {
                    silenceBuffer[t * 2 + c] = maxSample;
                    silenceBuffer[t * 2 + c + 1] = minSample;
                } else {
                    silenceBuffer[t * 2 + c] = minSample;
                    silenceBuffer[t * 2 + c + 1] = maxSample;
                }
            }
        }

        // Stream mode with a buffer of bufferSize, and both channels at the platform's maximum
        // volume.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

        int recBufferSize = AudioRecord.getMinBufferSize(recordRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (Settings.logEnabled)
            Log.i(tag, "recBufferSize = " + recBufferSize);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                recordRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                recBufferSize);

        recBuffer = new short[recBufferSize];
        // The loopback buffer holds six capture buffers' worth of samples.
        recLength = recBufferSize * 6;
        loopBuffer = new short[recLength];
    }


    /**
     * Releases audio objects and frees resources (prior to program exit)
     */
    private void releaseResources() {
        // Once these fields are null, startPlayback or startCapture needs prepare again before
        // use.
        if (track != null) {
            track.release();
            track = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        outBuffer = null;
        recBuffer = null;
        loopBuffer = null;
        flags = null;
        // Run GC
        System.gc();
    }


    /**
     * Prepares the audio system for use.
     */
    public void reset() {
        // Clears state only and allocates nothing, so prepare is still needed before the audio
        // objects exist.
        phase = 0;
        pulsing = false;
        stopRequested = false;
        initialized = true;

    }

    /**
     * @param newSource Binary data to convert to audio
     * @throws UnsupportedOperationException
     */
    public void setSource(ByteSource newSource) {
        // running is set only by the playback thread, so a source can be swapped whenever that
        // thread is not running.
        if (running)
            throw new UnsupportedOperationException("AudioIO must be stopped to set a new source.");
        else
            source = newSource;
    }

    public void setCallback(ReadyListener newCallback) {
        callback = newCallback;
    }

	/**
     * Sets the TENS sink for audio events.
	 * 
	 * @throws UnsupportedOperationException
	 */
	public void setSink( AudioSink newSink ) {
	    if( running )
	        throw new UnsupportedOperationException( "AudioIO must be stopped to set a new sink." );
	    else
	    	sink = newSink;
	}


    /**
     * Configures the AudioIO object and allocates the audio objects.
     */
    public void prepare() {
        // While the playback thread runs nothing is reallocated; otherwise every call rebuilds the
        // track, recorder and buffers through initBuffers.
        if (!initialized)
            reset();

        if (!running) {
            statePhase = StatePhase.INITIAL;
            initBuffers();
        }
    }

	    /**
     * Stops the current playback operation and destructs I/O objects
     * to release system resources.
     */
    public void shutdown() {
        // stopRequested ends PlaybackRunnable's loop; both threads are joined before the audio
        // objects are released, and an interruption only logs before the release goes ahead.
        stopRequested = true;
        initialized = false;

		try {
            if (playThread != null)
                playThread.join();
            if (syncThread != null)
                syncThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        running = false;

        releaseResources();
    }

    /**
     * Starts the audio input stream (capture)
     */
    public void startCapture() {
        // recorder exists only after prepare; the sample counter and capture stop flag are reset
        // for the new capture.
        if (!initialized)
            reset();

        stopRequested = false;
        captureStopRequested = false;
        sampleCount = 0;
        recorder.startRecording();
    }


    /**
     * Starts the loopback thread.
     */
    public boolean startLoopbackThread() {
        // Each call starts a new thread running the shared syncTask; the result is always true.
        syncThread = new Thread(syncTask);
        syncThread.start();

        return true;
    }


    /**
     * Starts the audio output thread (playback) and stream object.
     */
    public void startPlayback() {
        if (!initialized)
            reset();

        // Clears a stop left by stopPlayback, and flush drops any frames still queued in the track
        // before play.
        stopRequested = false;
        track.flush();
        track.play();
        playThread = new Thread(playTask);
        playThread.start();
    }


    /**
     * Stops the audio system playback output.
     */
    public void stopPlayback() {
        // The flag lets the playback loop exit; the track is flushed and stopped only while
        // playing, and the join waits for the thread's last write.
        stopRequested = true;

        if (track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                if (Settings.logEnabled)
                    Log.i(tag, "StopPlay:check1");
                track.flush();
                if (Settings.logEnabled)
                    Log.i(tag, "StopPlay:check2");
                track.stop();
                if (Settings.logEnabled)
                    Log.i(tag, "StopPlay:check3");
            }
        }

        try {
            if (playThread != null)
                playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
