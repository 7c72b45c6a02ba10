package com.ef.efekta;

import android.util.Log;

/**
 * Runs the activity's base gotoActivity later, logging runtime errors instead of crashing the
 * thread.
 */
final class StepActivityDelayedRunnable implements Runnable {
    private StepActivity_ activity;
    private boolean withMessage;
    private int what;

    StepActivityDelayedRunnable(StepActivity_ activity, int what, boolean withMessage) {
        this.activity = activity;
        this.what = what;
        this.withMessage = withMessage;
    }

    public final void run() {
        try {
            // The what code and message flag are captured when the runnable is built.
            this.activity.super$gotoActivity(this.what, this.withMessage);
        } catch (RuntimeException exception) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
