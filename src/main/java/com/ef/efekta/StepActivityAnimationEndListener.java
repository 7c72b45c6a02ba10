/*
 * After the loading overlay's fade ends, hides it and resets its alpha to 1. The next time it is
 * made visible, it appears fully opaque instead of invisible.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class StepActivityAnimationEndListener extends AnimatorListenerAdapter {
    private StepActivity activity;

    StepActivityAnimationEndListener(StepActivity stepActivity) {
        this.activity = stepActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.activity.loadingOverlay.setVisibility(View.GONE);
        this.activity.loadingOverlay.setAlpha(1f);
    }
}
