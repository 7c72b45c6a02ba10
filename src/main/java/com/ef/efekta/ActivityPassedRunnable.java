/*
 * Shows an activity's score in the result text. The first time a known activity is found passed,
 * it also swaps that activity's chooser button to a tick icon and plays a fade. The button is
 * lifted into a temporary RelativeLayout with a green circle overlay at the same chooser index,
 * and ActivityPassedAnimationListener puts it back once the circle has faded. StepActivity's
 * activityIds, activityPassed and activityButtons are index-aligned lists that these steps share.
 */
package com.ef.efekta;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.util.EFLogger;

final class ActivityPassedRunnable implements Runnable {
    final StepActivity activity;
    final ActivityProgress progress;

    ActivityPassedRunnable(StepActivity stepActivity, ActivityProgress activityProgress) {
        this.activity = stepActivity;
        this.progress = activityProgress;
    }

    @Override
    public final void run() {
        String scoreText;
        Drawable[] completedDrawable;
        TextView textView = this.activity.resultText;
        // The score service decides pass or fail. A pass shows the progress score, e.g. "85%", and
        // a fail shows the fixed "Not completed".
        if(this.activity.scoreService.getActivityResult(this.progress.getNode().getId()).isPassed()) {
            scoreText = progress.getScore() + "%";
        } else {
            scoreText = "Not completed";
        }
        textView.setText(scoreText);

        if(this.activity.activityIds.contains(this.progress.getNode().getId())) {
            // Animates only on the change from not passed to passed, so another passed result for
            // the same activity does not replay it.
            if((!this.activity.activityPassed.get(this.activity.activityIds.indexOf(this.progress.getNode().getId())))
                    && (this.activity.scoreService.getActivityResult(this.progress.getNode().getId()).isPassed())) {
                EFLogger.d(StepActivity.TAG, "One activity passed and the animation happened");
                Button currentActivityButton = this.activity.activityButtons.get(this.activity.activityIds.indexOf(this.progress.getNode().getId()));
                completedDrawable = new Drawable[2];
                completedDrawable[0] = this.activity.getResources().getDrawable(R.drawable.activity_circle_black);
                completedDrawable[1] = this.activity.getResources().getDrawable(R.drawable.activity_tick_green);
                LayerDrawable completed = new LayerDrawable(completedDrawable);
                // Insets the tick layer by 12 dp on every side so it sits inside the black circle.
                completed.setLayerInset(1, Utils.dpToPixels(this.activity, 12), Utils.dpToPixels(this.activity, 12), Utils.dpToPixels(this.activity, 12), Utils.dpToPixels(this.activity, 12));
                currentActivityButton.setText(null);
                currentActivityButton.setBackgroundDrawable(completed);
                currentActivityButton.setContentDescription("Passed");
                // Marked passed before the animation starts, so any later call for this activity
                // skips this block.
                this.activity.activityPassed.set(this.activity.activityIds.indexOf(this.progress.getNode().getId()), true);
                // The button must leave the chooser before it can go into the wrapper, because a
                // view can have only one parent.
                this.activity.activityChooser.removeView(currentActivityButton);
                ImageView completedCircleAnim = new ImageView(this.activity);
                completedCircleAnim.setImageResource(R.drawable.activity_circle_green);
                completedCircleAnim.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout layoutContainer = new RelativeLayout(this.activity);
                layoutContainer.setLayoutParams(this.activity.selectedButtonParams);
                layoutContainer.addView(currentActivityButton);
                layoutContainer.addView(completedCircleAnim);
                // The wrapper takes the button's old index, so the button keeps its place while
                // the circle fades.
                this.activity.activityChooser.addView(layoutContainer, this.activity.activityIds.indexOf(this.progress.getNode().getId()));
                // Fades the green circle to transparent over 750 ms; the listener restores the
                // chooser when the fade ends.
                completedCircleAnim.animate().alpha(0.0f).setDuration(750).setListener(
                        new ActivityPassedAnimationListener(this, layoutContainer, completedCircleAnim, currentActivityButton));
            }

            // Runs for any activity found in activityIds, whether passed or not.
            this.activity.updateSummaryButtonIcon();
        }
    }
}
