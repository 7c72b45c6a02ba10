/*
 * Stops a speech-recognition listen left running too long: startTimeout posts this handler itself
 * as a delayed Runnable, stopTimeout cancels it, and run stops the session's recognizer only if it
 * is still listening.
 */
package com.ef.efekta;

import android.os.Handler;
import android.os.Message;

import com.ef.efekta.util.EFLogger;

final class ASRTimeoutHandler extends Handler implements Runnable {
    private ASRSession session;

    ASRTimeoutHandler(ASRSession session) {
        this.session = session;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    public final void startTimeout() {
        EFLogger.i("ASRSession", "ASR Timeout start");
        // 180000 ms is three minutes; each call posts another callback, and stopTimeout removes
        // every pending one.
        postDelayed(this, 180000);
    }

    public final void stopTimeout() {
        EFLogger.i("ASRSession", "ASR Timeout stop");
        removeCallbacks(this);
    }

    public final void run() {
        EFLogger.i("ASRSession", "ASR Timeout beego");
        if (this.session.sphinx.isListening()) {
            this.session.sphinx.stopListening();
        }
    }
}
