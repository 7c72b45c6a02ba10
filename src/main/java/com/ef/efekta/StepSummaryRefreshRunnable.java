package com.ef.efekta;

import android.util.Log;

/**
 * Runs the fragment's second synthetic accessor; a RuntimeException is logged and swallowed.
 */
final class StepSummaryRefreshRunnable implements Runnable {
    private StepSummaryFragment_ fragment;

    StepSummaryRefreshRunnable(final StepSummaryFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            // Differs from the update runnable only by calling accessor 2000 instead of 1900.
            StepSummaryFragment_.access$2000(this.fragment);
        } catch (final RuntimeException e) {
            Log.e("StepSummaryFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
