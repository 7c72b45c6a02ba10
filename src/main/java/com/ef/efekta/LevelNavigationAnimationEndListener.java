/*
 * When an animation ends, hides the fragment's confirmation view and then runs the given callback.
 * The callback therefore always runs with the confirmation view already gone.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LevelNavigationAnimationEndListener extends AnimatorListenerAdapter {
    private LevelNavigationFragment fragment;
    private Runnable callback;

    LevelNavigationAnimationEndListener(LevelNavigationFragment frag, Runnable eventRun) {
        fragment = frag;
        callback = eventRun;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        fragment.confirmationView.setVisibility(View.GONE);
        this.callback.run();
    }
}
