package com.ef.efekta.mediaproxy;

import android.os.SystemClock;

/**
 * Reports the played fraction (0 to 1) of the handler's media to its callback every 250 ms, on
 * its own thread, until cancelled.
 */
final class ProgressTicker implements Runnable {
    private MediaHandler handler;
    /**
     * volatile, so a cancel from another thread is seen by the loop.
     */
    private volatile boolean cancelled;

    ProgressTicker(MediaHandler handler) {
        this.handler = handler;
    }

    /**
     * A cancelled ticker must be reset before it runs again, or its loop ends at once.
     */
    void reset() {
        cancelled = false;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        while (!cancelled) {
            float duration = handler.getDuration();
            // Nothing is reported while the duration is still unknown.
            if (duration > 0) {
                // For example, 30 of 120 gives 0.25.
                handler.callback.onProgressUpdate(handler.getCurrentTime() / duration);
            }
            // A cancel takes effect within one 250 ms pause.
            SystemClock.sleep(250);
        }
    }
}
