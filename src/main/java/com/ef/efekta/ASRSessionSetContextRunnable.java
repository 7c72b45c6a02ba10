package com.ef.efekta;

import com.ef.efekta.util.EFLogger;

/**
 * Loads the model for a new context in the background, holding the session's resetting flag while
 * it loads.
 */
final class ASRSessionSetContextRunnable implements Runnable {
    private ASRSession session;

    ASRSessionSetContextRunnable(ASRSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        this.session.resetting.set(true);
        this.session.sphinx.setModelPath(this.session.dictPath, this.session.lmPath);
        // notify must be called while holding the flag's monitor; it wakes one thread waiting on
        // resetting once the model has loaded.
        synchronized(this.session.resetting) {
            this.session.resetting.set(false);
            this.session.resetting.notify();
        }

        EFLogger.i("ASRSession", "setContext async done");
    }
}
