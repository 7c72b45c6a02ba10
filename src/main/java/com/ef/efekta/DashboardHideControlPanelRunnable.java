package com.ef.efekta;

import android.util.Log;

/**
 * Defers the base hideControlPanel; each run calls it again, so one instance can be posted more
 * than once.
 */
final class DashboardHideControlPanelRunnable
    implements Runnable
{

    private DashboardActivity_ activity;

    DashboardHideControlPanelRunnable(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runtime exceptions are logged rather than rethrown, so a failing hideControlPanel does
        // not crash the posting thread.
        try {
            activity.super$hideControlPanel();
        } catch (RuntimeException e) {
            Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }

}
