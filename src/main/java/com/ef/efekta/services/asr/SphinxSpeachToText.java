/*
 * Adapts RecognizerTask's Bundle-based listener calls to the single-string SpeechToTextService
 * callback. The object owns one task thread, which init starts and destroy ends; calls made before
 * init are handled once that thread runs. Each startListening sets a one-shot callback, so a late
 * or extra result finds nothing to call.
 */
package com.ef.efekta.services.asr;

import android.os.Bundle;

import com.ef.efekta.audiorecorder.RecorderAndPlaybackInterface;
import com.ef.efekta.util.EFLogger;

/**
 * Sphinx recogniser behind SpeechToTextService. Recognition runs on the RecognizerTask thread, and
 * the callback is called there.
 */
public class SphinxSpeachToText implements SpeechToTextService, RecognitionListener {

    private static final String TAG = SphinxSpeachToText.class.getSimpleName();

    private RecognizerTask task;
    private Thread taskThread;
    private SpeechToTextService.Callback callback;
    /**
     * The flag starts true, so a new instance reports not listening. It tracks start and stop
     * calls only, and a result arriving does not clear it.
     */
    private volatile boolean stopped = true;

    public SphinxSpeachToText() {
        task = new RecognizerTask();
        task.setRecognitionListener(this);
        taskThread = new Thread(task, "RecognizerThread");
    }

    public void init() {
        taskThread.start();
    }

    public void destroy() {
        task.shutdown();
    }

    public void setRecorderSaveInterface(int recorderMode, RecorderAndPlaybackInterface recorder) {
        task.setRecorderSaveInterface(recorderMode, recorder);
    }

    @Override
    public void setModelPath(String dictPath, String lmPath) {
        task.setModelPath(dictPath, lmPath);
    }

    @Override
    public void startListening(Callback cb) {
        callback = cb;
        stopped = false;
        task.start();
    }

    @Override
    public void stopListening() {
        task.stop();
        stopped = true;
    }

    @Override
    public boolean isListening() {
        return !stopped;
    }

    @Override
    public void onError(int errorCode) {
        EFLogger.e(TAG, "onError: " + errorCode);
        // Passing null tells the caller nothing was recognised.
        onResult(null);
    }

    @Override
    public void onPartialResults(Bundle b) {
        EFLogger.d(TAG, "onPartialResults");
    }

    @Override
    public void onResults(Bundle b) {
        onResult(b.getString("hyp"));
    }

    private void onResult(String utterance) {
        // The callback is taken and cleared before it is called, so it runs at most once per
        // startListening.
        Callback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onSttResult(utterance);
        }
    }
}
