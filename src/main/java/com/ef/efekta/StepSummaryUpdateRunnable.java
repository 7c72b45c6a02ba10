package com.ef.efekta;

import android.util.Log;

/**
 * Runs the fragment's first synthetic accessor; a RuntimeException is logged and swallowed.
 */
final class StepSummaryUpdateRunnable implements Runnable {
    private StepSummaryFragment_ fragment;

    StepSummaryUpdateRunnable(final StepSummaryFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            // The accessor name is a synthetic one and must match the fragment's.
            StepSummaryFragment_.access$1900(this.fragment);
        } catch (final RuntimeException e) {
            Log.e("StepSummaryFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
