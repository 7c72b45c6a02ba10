package com.ef.efekta;

import android.util.Log;

/**
 * Posts a text to the activity's base showAlert; a RuntimeException from it is logged, not
 * rethrown, so the posting thread survives.
 */
final class StepActivityShowAlertRunnable implements Runnable {
    private StepActivity_ activity;
    private String text;

    StepActivityShowAlertRunnable(final StepActivity_ activity, final String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override public final void run() {
        try {
            // Must call the base showAlert; the overriding showAlert only posts a new runnable, so
            // calling it would never show anything.
            this.activity.super$showAlert(this.text);
        } catch (final RuntimeException e) {
            Log.e("StepActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
