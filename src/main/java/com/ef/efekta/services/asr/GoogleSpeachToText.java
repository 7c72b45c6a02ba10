/*
 * Provides speech-to-text through Android's SpeechRecognizer. init must run before startListening
 * so this object receives the recognizer's callbacks. startListening saves the caller's callback
 * and requests free-form recognition with up to five hypotheses. onResults takes the first
 * hypothesis, normalizes it, and hands it to that callback. The other listener methods only log.
 * The listening flag follows startListening and stopListening alone.
 */
package com.ef.efekta.services.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ef.efekta.nativeactivities.Numbers;
import com.ef.efekta.util.EFLogger;

import java.util.ArrayList;

public class GoogleSpeachToText implements android.speech.RecognitionListener, SpeechToTextService {

    private static final String TAG = GoogleSpeachToText.class.getSimpleName();

    private SpeechRecognizer recognizer;
    /**
     * Set by startListening and cleared only by stopListening, not by results or errors.
     */
    private boolean listening;
    private SpeechToTextService.Callback callback;

    public GoogleSpeachToText(Context context) {
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    @Override
    public void setModelPath(String dictPath, String lmPath) {
        // do nothing - we do not accept model path
    }

    public void init() {
        // Without this registration, onResults is never called on this object and the callback
        // gets nothing.
        recognizer.setRecognitionListener(this);
    }

    @Override
    public void startListening(Callback callback) {
        this.callback = callback;
        listening = true;

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getClass().getPackage().getName());

        // empty prompt text
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to five candidates are requested, but onResults uses only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "Default");

        recognizer.startListening(intent);
    }

    @Override
    public void stopListening() {
        listening = false;
        recognizer.stopListening();
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        EFLogger.d(TAG, "onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        EFLogger.d(TAG, "onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float v) {
        EFLogger.d(TAG, "onRmsChanged");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        EFLogger.d(TAG, "onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        EFLogger.d(TAG, "onEndOfSpeech");
    }

    @Override
    public void onError(int errorCode) {
        // Errors are only logged, so the callback gets no result for a failed session.
        EFLogger.e(TAG, "Speech Recognition error: " + errorCode);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty hypothesis list is ignored without calling the callback.
        if (texts.size() > 0) {
            String value = texts.get(0);

            //postprocess: dots become spaces, apostrophes are removed
            String text = value.replaceAll("\\.", " ").replaceAll("'", "");
            text = text.toLowerCase();
            text = text.trim();
            text = Numbers.replaceDigitsToLetters(text);
            callback.onSttResult(text);
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {
        EFLogger.d(TAG, "onPartialResults");
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
        EFLogger.d(TAG, "onEvent");
    }

    @Override
    public synchronized boolean isListening() {
        return listening;
    }
}
