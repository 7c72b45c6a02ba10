package com.ef.efekta;

import android.util.Log;

import java.util.EnumSet;

/**
 * Hands two enum sets to the fragment's base showButtons; the sets are stored as given, not copied.
 */
final class BottomBarEnumSetRunnable implements Runnable {
    private ActivityBottomBarFragment_ fragment;
    private EnumSet firstSet;
    private EnumSet secondSet;

    BottomBarEnumSetRunnable(final ActivityBottomBarFragment_ fragment, final EnumSet firstSet, final EnumSet secondSet) {
        this.fragment = fragment;
        this.firstSet = firstSet;
        this.secondSet = secondSet;
    }

    @Override public final void run() {
        try {
            // Argument order matters: firstSet is passed before secondSet.
            this.fragment.super$showButtons(this.firstSet, this.secondSet);
        } catch (final RuntimeException e) {
            Log.e("ActivityBottomBarFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
