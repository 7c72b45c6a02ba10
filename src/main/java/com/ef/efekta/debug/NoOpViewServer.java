/*
 * Gives a ViewServer whose every method has no effect: start, stop and isRunning all return false,
 * and each window, focus and run call returns at once without touching the activity or view passed
 * in.
 */
package com.ef.efekta.debug;

import android.app.Activity;
import android.view.View;

/**
 * No-op implementation of the ViewServer.
 */
final class NoOpViewServer extends ViewServer {

    NoOpViewServer() {
    }

    /**
     * Returns false, so callers see that no server was started.
     */
    @Override
    public final boolean start() {
        return false;
    }

    @Override
    public final boolean stop() {
        return false;
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final void addWindow(Activity activity) {
    }

    @Override
    public final void removeWindow(Activity activity) {
    }

    @Override
    public final void addWindow(View view, String windowName) {
    }

    @Override
    public final void removeWindow(View view) {
    }

    @Override
    public final void setFocusedWindow(Activity activity) {
    }

    @Override
    public final void setFocusedWindow(View view) {
    }

    @Override
    public final void run() {
    }
}
