/*
 * Callback interface for a recognizer's error codes and its partial and final results.
 */
package com.ef.efekta.services.asr;

import android.os.Bundle;

public interface RecognitionListener {
    public void onError(int errorCode);

    public void onPartialResults(Bundle b);

    public void onResults(Bundle b);
}
