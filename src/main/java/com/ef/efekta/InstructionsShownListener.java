/*
 * When the animation ends, this only notifies the instructions fragment that it is shown, with no
 * drag hint chosen.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class InstructionsShownListener extends AnimatorListenerAdapter {
    private ActivityInstructionsFragment fragment;

    InstructionsShownListener(final ActivityInstructionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        this.fragment.notifyDidShow();
    }
}
