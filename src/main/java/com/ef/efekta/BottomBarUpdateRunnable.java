/*
 * Wraps the fragment's base setTexts call in a Runnable, so the call can be handed to whatever
 * thread or handler runs it.
 */
package com.ef.efekta;

import android.util.Log;

/**
 * Runs the fragment's base setTexts; a RuntimeException is logged and swallowed.
 */
final class BottomBarUpdateRunnable implements Runnable {
    private ActivityBottomBarFragment_ fragment;

    BottomBarUpdateRunnable(final ActivityBottomBarFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void run() {
        try {
            this.fragment.super$setTexts();
        } catch (final RuntimeException e) {
            // The log tag is the fragment's class name, so these failures are filed under that
            // fragment.
            Log.e("ActivityBottomBarFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
