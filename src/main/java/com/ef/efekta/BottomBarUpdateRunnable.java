package com.ef.efekta;

import android.util.Log;

/**
 * Runs the fragment's update accessor; a RuntimeException is logged and swallowed.
 */
final class BottomBarUpdateRunnable implements Runnable {
    private ActivityBottomBarFragment_ fragment;

    BottomBarUpdateRunnable(final ActivityBottomBarFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            // Uses accessor 1900, distinct from the enum set accessor 2000.
            ActivityBottomBarFragment_.access$1900(this.fragment);
        } catch (final RuntimeException e) {
            Log.e("ActivityBottomBarFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
