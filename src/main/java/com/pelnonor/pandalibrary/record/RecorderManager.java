/*
 * Wraps one MediaRecorder behind a shared instance for a folder. startRecorder opens a new AMR-NB
 * file and begins recording, and pause and resume act on it. release and cancel both stop and free
 * the recorder, and cancel also deletes the file. The started flag guards each call, so pause,
 * resume and stop do nothing unless a start worked, and a failed start leaves the manager ready to
 * start again.
 */
package com.pelnonor.pandalibrary.record;

import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file in the given folder, with pause and resume (Android 7
 * and later). release() stops and keeps the file; cancel() stops and deletes it.
 */
public class RecorderManager {
    private static final String TAG = "RecorderManager";
    private static RecorderManager instance;

    private final String directory;
    private MediaRecorder recorder;
    private String audioPath;
    private boolean started;

    private RecorderManager(String directory) {
        this.directory = directory;
    }

    /**
     * A call with a different directory replaces the shared instance with a new one, and the old
     * one's recorder and path are not carried over.
     */
    public static synchronized RecorderManager getInstance(String directory) {
        if (instance == null || !instance.directory.equals(directory)) {
            instance = new RecorderManager(directory);
        }
        return instance;
    }

    /**
     * Starts a new recording file; with deletePrevious the file of the last recording is removed.
     */
    public void startRecorder(boolean deletePrevious) {
        // Ignored while recording, so a second call cannot open a second recorder over the first.
        if (started) {
            return;
        }
        if (deletePrevious && audioPath != null) {
            new File(audioPath).delete();
        }
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        audioPath = new File(dir, "record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
            started = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start failed", e);
            releaseRecorder();
        }
    }

    public void pause() {
        // MediaRecorder.pause needs API 24; on older systems this does nothing and recording goes
        // on.
        if (started && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
    }

    public void resume() {
        if (started && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void release() {
        stop();
    }

    public void cancel() {
        stop();
        if (audioPath != null) {
            new File(audioPath).delete();
            audioPath = null;
        }
    }

    private void stop() {
        if (recorder != null && started) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop failed", e);
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        started = false;
    }
}
