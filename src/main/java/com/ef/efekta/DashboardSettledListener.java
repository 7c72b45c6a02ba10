package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Resizes the lesson selector once an animation has settled, so the sizing sees the final layout.
 */
final class DashboardSettledListener extends AnimatorListenerAdapter {

    private DashboardActivity activity;

    DashboardSettledListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.resetLessonSelectorSize();
    }
}
