package com.ef.efekta;

import android.util.Log;

/**
 * Defers the base showBookPLView into a Runnable; the activity is held until the runnable is
 * dropped.
 */
final class DashboardShowBookPLViewRunnable
    implements Runnable
{

    private DashboardActivity_ activity;

    DashboardShowBookPLViewRunnable(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runtime exceptions are logged rather than rethrown, so a failing showBookPLView does not
        // crash the posting thread.
        try {
            activity.super$showBookPLView();
        } catch (RuntimeException e) {
            Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }

}
