/*
 * Commits a local progress for the current activity, using the score typed into the debug field
 * and the level's content version. It goes through the same commitProgress path that real results
 * use.
 */
package com.ef.efekta;

import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;
import com.ef.efekta.util.EFLogger;

final class ScoreInputRunnable implements Runnable {
    private StepActivity activity;

    ScoreInputRunnable(StepActivity stepActivity) {
        this.activity = stepActivity;
    }

    @Override
    public final void run() {
        try {
            float score = Float.parseFloat(this.activity.debugScoreEditText.getText().toString());
            // The parsed float is cast to int, which truncates toward zero, so "87.9" commits 87.
            // Text that is not a number is logged and nothing is committed.
            ActivityProgress activityProgress = LocalActivityProgressCreator.createLocalProgress(this.activity.activityIds.get(this.activity
                    .currentActivityIndex), (int) score, 1, "", this.activity.level.getContentVersion());
            this.activity.commitProgress(activityProgress);
        } catch (NumberFormatException e) {
            EFLogger.e(StepActivity.TAG, "You must pass a number as score");
        }
    }
}
