package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Shows the overlay once the settings slide-in has settled, so a tap beside the panel closes it.
 */
final class DashboardSettledListener extends AnimatorListenerAdapter {

    private DashboardActivity activity;

    DashboardSettledListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.showOverlay();
    }
}
