package com.ef.efekta;

import android.util.Log;

/**
 * Hides the summary through the fragment's base method; a RuntimeException is logged and
 * swallowed.
 */
final class StepSummaryHideRunnable implements Runnable {
    private StepSummaryFragment_ fragment;

    StepSummaryHideRunnable(final StepSummaryFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            // The super$ method is used because hideSummaryView on the fragment would only post
            // another runnable.
            this.fragment.super$hideSummaryView();
        } catch (final RuntimeException e) {
            Log.e("StepSummaryFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
