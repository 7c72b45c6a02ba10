/*
 * Animation-end callback that hides the activity's unit view when the animation it is attached to
 * finishes.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DashboardHideListener extends AnimatorListenerAdapter {

    private DashboardActivity activity;

    DashboardHideListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        activity.unitView.setVisibility(View.INVISIBLE);
    }
}
