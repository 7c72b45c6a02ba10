/*
 * Reloads the speech recognizer's dictionary and language model paths from the shared session. The
 * session's resetting flag serves both as a busy marker and as the monitor that waiting threads
 * block on.
 */
package com.ef.efekta;

import com.ef.efekta.util.EFLogger;

final class ASRSessionResetRunnable implements Runnable {
    private ASRSession session;

    ASRSessionResetRunnable(ASRSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if(!this.session.resetting.get()) {
            this.session.resetting.set(true);
            this.session.sphinx.setModelPath(this.session.dictPath, this.session.lmPath);
            // Clears the flag inside the flag's own monitor before notify, so a woken waiter reads
            // false.
            synchronized(this.session.resetting) {
                this.session.resetting.set(false);
                this.session.resetting.notify();
            }

            EFLogger.i("ASRSession", "reset setContext async done.");
        }
    }
}
