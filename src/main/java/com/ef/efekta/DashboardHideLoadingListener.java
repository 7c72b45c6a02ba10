/*
 * Hides the dashboard's loading progress when the animation it is attached to ends. Every other
 * animator event falls to the adapter's empty methods.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class DashboardHideLoadingListener extends AnimatorListenerAdapter {
    private DashboardActivity activity;

    DashboardHideLoadingListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        this.activity.hideLoadingProgress();
    }
}
