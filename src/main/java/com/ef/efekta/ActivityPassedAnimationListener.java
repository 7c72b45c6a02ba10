/*
 * When the green circle finishes fading, moves the activity button out of its temporary wrapper
 * layout and back into the chooser at the activity's index, then drops the wrapper.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ActivityPassedAnimationListener extends AnimatorListenerAdapter {
    private ActivityPassedRunnable parentRunnable;
    private RelativeLayout layout;
    private ImageView view;
    private Button button;

    ActivityPassedAnimationListener(ActivityPassedRunnable activityPassedRunnable, RelativeLayout relativeLayout, ImageView imgView, Button btn) {
        this.parentRunnable = activityPassedRunnable;
        this.layout = relativeLayout;
        this.view = imgView;
        this.button = btn;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.layout.removeView(this.view);
        this.layout.removeView(this.button);
        // Gives the button the activity's regular button layout parameters again before it rejoins
        // the chooser.
        this.button.setLayoutParams(this.parentRunnable.activity.buttonParams);
        // Inserting at the activity's index puts the button just before the wrapper, which sits at
        // that same index. For index 2, the button takes position 2 and the wrapper shifts to 3
        // until the next line removes it.
        this.parentRunnable.activity.activityChooser.addView(this.button, this.parentRunnable.activity.activityIds.indexOf(this
                .parentRunnable.progress.getNode().getId()));
        this.parentRunnable.activity.activityChooser.removeView(this.layout);
    }
}
