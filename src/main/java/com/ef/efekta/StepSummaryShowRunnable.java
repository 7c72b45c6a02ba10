package com.ef.efekta;

import android.util.Log;

/**
 * Shows the summary through the fragment's base method; a RuntimeException is logged and
 * swallowed.
 */
final class StepSummaryShowRunnable implements Runnable {
    private StepSummaryFragment_ fragment;

    StepSummaryShowRunnable(final StepSummaryFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            // The super$ method is used because showSummaryView on the fragment would only post
            // another runnable.
            this.fragment.super$showSummaryView();
        } catch (final RuntimeException e) {
            Log.e("StepSummaryFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
