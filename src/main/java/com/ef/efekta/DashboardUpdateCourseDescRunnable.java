/*
 * Packs a call to the activity's super$updateCourseDesc into a Runnable; any RuntimeException it
 * throws is logged under the DashboardActivity_ tag, so a failure never leaves run and reaches the
 * thread that executes it.
 */
package com.ef.efekta;

import android.util.Log;

final class DashboardUpdateCourseDescRunnable
    implements Runnable
{

    private DashboardActivity_ activity;

    DashboardUpdateCourseDescRunnable(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Runs the base updateCourseDesc on the calling thread.
            this.activity.super$updateCourseDesc();
        } catch (RuntimeException runtimeException) {
            Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", runtimeException);
        }
    }

}
