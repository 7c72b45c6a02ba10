package com.ef.efekta;

import android.util.Log;

final class DashboardRunnable3200
    implements Runnable
{

    private DashboardActivity_ activity;

    DashboardRunnable3200(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runtime exceptions are logged rather than rethrown, so a failing showDefaultViewsAnimated does
        // not crash the posting thread.
        try {
            activity.super$showDefaultViewsAnimated();
        } catch (RuntimeException e) {
            Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }

}
