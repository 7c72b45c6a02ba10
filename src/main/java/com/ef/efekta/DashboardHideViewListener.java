/*
 * Ends a hide animation of the dashboard's main panel by making the panel invisible and then
 * detaching itself.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DashboardHideViewListener extends AnimatorListenerAdapter {
    private DashboardActivity activity;

    DashboardHideViewListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        // INVISIBLE, so the panel keeps its layout space.
        this.activity.mainPanel.setVisibility(View.INVISIBLE);
        // A view reuses one ViewPropertyAnimator, so clearing the listener stops this hide step
        // from running again after later animations.
        this.activity.mainPanel.animate().setListener(null);
    }
}
