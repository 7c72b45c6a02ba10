package com.ef.efekta;

import android.util.Log;

/**
 * Runs the activity-ready handling, logging runtime errors instead of crashing the thread.
 */
final class StepActivityReadyEventRunnable implements Runnable {
    private StepActivity_ activity;

    StepActivityReadyEventRunnable(StepActivity_ activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Calls the base method, because handleActivityReadyEvent on this class only posts
            // again and would keep reposting itself.
            this.activity.super$handleActivityReadyEvent();
        } catch (RuntimeException exception) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
