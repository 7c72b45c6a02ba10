package com.ef.efekta;

import android.util.Log;

/**
 * Shows the step summary, logging runtime errors instead of crashing the thread.
 */
final class StepActivityGotoSummaryRunnable implements Runnable {
    private StepActivity_ activity;

    StepActivityGotoSummaryRunnable(StepActivity_ activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Calls the base method, because gotoSummaryView on this class only posts another
            // runnable.
            this.activity.super$gotoSummaryView();
        } catch (RuntimeException exception) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", exception);
        }
    }
}
