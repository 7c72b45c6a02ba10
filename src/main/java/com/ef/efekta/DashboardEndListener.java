/*
 * Listener for a dashboard animation: when it ends it clears the window background and tells the
 * activity's level fragment it is about to be shown, logging an error instead if that fragment is
 * null.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ef.efekta.util.EFLogger;

final class DashboardEndListener extends AnimatorListenerAdapter {
    private DashboardActivity activity;

    DashboardEndListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // null out the background
        activity.getWindow().setBackgroundDrawable(null);

        if (activity.levelFragment != null) {
            activity.levelFragment.notifyWillBeShown();
        } else {
            EFLogger.e(DashboardActivity.TAG, "null pointer levelFragment");
        }
    }
}
