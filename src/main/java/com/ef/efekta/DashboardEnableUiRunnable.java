/*
 * Packs a call to the activity's super$enableUi into a Runnable; any RuntimeException it throws,
 * including a NullPointerException from a null activity, is logged under the DashboardActivity_
 * tag instead of escaping run.
 */
package com.ef.efekta;

import android.util.Log;

final class DashboardEnableUiRunnable
    implements Runnable
{

    private DashboardActivity_ activity;

    DashboardEnableUiRunnable(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Runs the base enableUi on the calling thread.
            this.activity.super$enableUi();
        } catch (RuntimeException runtimeException) {
            Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", runtimeException);
        }
    }

}
