/*
 * Runs once an animation ends, in this order: the dashboard's centre fragment refreshes its
 * content, the book fragment dismisses its view, and the book container leaves the layout.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DashboardRefreshListener extends AnimatorListenerAdapter {
    private DashboardActivity activity;

    DashboardRefreshListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAnimationEnd(final Animator animator) {
        this.activity.dashboardCenterFragment.refreshDashboard();
        this.activity.bookPLFragment.dismissView();
        // GONE, so the view takes no layout space.
        this.activity.bookPLView.setVisibility(View.GONE);
    }
}
