/*
 * After the instructions hide animation ends, this tells the fragment it has hidden and then makes
 * its layout fully opaque again.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class InstructionsHideAnimationListener extends AnimatorListenerAdapter {
    private ActivityInstructionsFragment fragment;

    InstructionsHideAnimationListener(final ActivityInstructionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        this.fragment.notifyDidHide();
        // This runs after notifyDidHide, so later shows do not start from a faded layout.
        this.fragment.instructionsLayout.setAlpha(1.0F);
    }
}
