package com.zenneren.mobile.ta.android;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to the file its caller names, over Android's MediaRecorder, as AAC in an
 * MPEG-4 (.m4a) file: the voice report's recording. getMaxAmplitude gives the loudest sample since
 * its last call, for the recording screen's wave.
 *
 * Use: getInstanse, setOutputFile, prepare, start, then stop and release. prepare reports a
 * failure by leaving the recorder in error, and start then throws IllegalStateException. stop and
 * release may be called more than once (the countdown, the send button and onPause each call
 * them).
 */
public class ExtAudioRecorder {

    private static final String TAG = "ExtAudioRecorder";

    private static final int SAMPLE_RATE = 44100;
    private static final int AAC_BIT_RATE = 96000;

    private enum State { INITIALIZING, READY, RECORDING, STOPPED, RELEASED, ERROR }

    private final MediaRecorder mediaRecorder;
    private volatile State state = State.INITIALIZING;
    private String filePath;

    /**
     * A new recorder. The recording is always compressed (AAC / MPEG-4), the only kind the caller
     * asks for.
     */
    public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
        return new ExtAudioRecorder();
    }

    private ExtAudioRecorder() {
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(SAMPLE_RATE);
            mediaRecorder.setAudioEncodingBitRate(AAC_BIT_RATE);
        } catch (RuntimeException e) {
            // No microphone or no permission to record.
            Log.e(TAG, "Recorder set-up failed: " + e);
            state = State.ERROR;
        }
    }

    /**
     * The file the recording is written to; set before prepare.
     */
    public void setOutputFile(String path) {
        if (state != State.INITIALIZING) {
            return;
        }
        filePath = path;
        mediaRecorder.setOutputFile(path);
    }

    /**
     * Gets the recorder ready to start. Without an output file, or when the file cannot be
     * opened, the recorder goes into error.
     */
    public void prepare() {
        if (state != State.INITIALIZING) {
            return;
        }
        try {
            mediaRecorder.prepare();
            state = State.READY;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed: " + e);
            state = State.ERROR;
        }
    }

    /**
     * Starts recording. Throws IllegalStateException when the recorder was not prepared or
     * prepare failed.
     */
    public void start() {
        if (state != State.READY) {
            throw new IllegalStateException("start called in state " + state);
        }
        mediaRecorder.start();
        state = State.RECORDING;
    }

    /**
     * The largest absolute sample value (0 to 32767) since the last call; 0 when not recording.
     */
    public int getMaxAmplitude() {
        if (state != State.RECORDING) {
            return 0;
        }
        try {
            return mediaRecorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Ends the recording and completes the file. Does nothing when not recording. A recording that
     * received no audio leaves no usable file, so that file is deleted.
     */
    public void stop() {
        if (state != State.RECORDING) {
            return;
        }
        try {
            mediaRecorder.stop();
            state = State.STOPPED;
        } catch (RuntimeException e) {
            Log.e(TAG, "stop failed, no audio was recorded: " + e);
            new File(filePath).delete();
            state = State.ERROR;
        }
    }

    /**
     * Frees the recorder; a recording still running is stopped first so its file is complete.
     * The recorder cannot be used afterwards.
     */
    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        stop();
        mediaRecorder.release();
        state = State.RELEASED;
    }
}
