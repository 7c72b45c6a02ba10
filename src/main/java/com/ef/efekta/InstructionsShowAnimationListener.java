/*
 * When the show animation ends, this picks the drag hint from the fragment's state and then
 * reports that the instructions are shown.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class InstructionsShowAnimationListener extends AnimatorListenerAdapter {
    private ActivityInstructionsFragment fragment;

    InstructionsShowAnimationListener(final ActivityInstructionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        // Only FIRST_SECOND_ON_ACTIVITY gets the drag help. Every other state, HIDDEN included,
        // gets the drag controls.
        if (this.fragment.state == InstructionsState.FIRST_SECOND_ON_ACTIVITY) {
            this.fragment.showDragHelp();
        } else {
            this.fragment.showDragControls();
        }
        this.fragment.notifyDidShow();
    }
}
