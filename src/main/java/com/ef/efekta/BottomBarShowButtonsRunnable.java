package com.ef.efekta;

import android.util.Log;

import java.util.EnumSet;

/**
 * Hands two enum sets to the fragment's base showButtons; the sets are stored as given, not copied.
 */
final class BottomBarShowButtonsRunnable implements Runnable {
    private ActivityBottomBarFragment_ fragment;
    /**
     * Raw types, so the element type of either set is not checked at compile time.
     */
    private EnumSet visibleButtons;
    private EnumSet enabledButtons;

    BottomBarShowButtonsRunnable(final ActivityBottomBarFragment_ fragment, final EnumSet visibleButtons, final EnumSet enabledButtons) {
        this.fragment = fragment;
        this.visibleButtons = visibleButtons;
        this.enabledButtons = enabledButtons;
    }

    @Override public final void run() {
        try {
            // Argument order matters: visibleButtons is passed before enabledButtons.
            this.fragment.super$showButtons(this.visibleButtons, this.enabledButtons);
        } catch (final RuntimeException e) {
            // A RuntimeException is logged rather than rethrown, so it never ends the thread that
            // runs this.
            Log.e("ActivityBottomBarFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
