package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ef.efekta.englishtown.R;

/**
 * <pre>
 * Listener for close animation for the cog settings. Manages the close animation and it's callback.
 * </pre>
 */
final class DashboardCloseListener extends AnimatorListenerAdapter {

    private DashboardActivity activity;

    DashboardCloseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Runs when the close animation ends. The panel stays visible and clickable until then.
        activity.settingsPanel.setVisibility(View.INVISIBLE);
        activity.hideOverlay();
        // Pops only when an entry exists, because popping an empty back stack is a no-op.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        }
        activity.cogButton.setImageResource(R.drawable.set_cog);
    }
}
