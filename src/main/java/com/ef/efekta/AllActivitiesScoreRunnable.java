/*
 * Commits a local progress record with a score of 100 for each activity in the step, tagged with
 * the level's content version. The records go through the same commitProgress path that real
 * results use.
 */
package com.ef.efekta;

import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;

final class AllActivitiesScoreRunnable implements Runnable {
    private StepActivity activity;

    AllActivitiesScoreRunnable(StepActivity stepActivity) {
        this.activity = stepActivity;
    }

    @Override
    public final void run() {
        for (String activityId : this.activity.activityIds) {
            ActivityProgress activityProgress = LocalActivityProgressCreator.createLocalProgress(activityId, 100, 1, "", this.activity.level.getContentVersion());
            this.activity.commitProgress(activityProgress);
        }
    }
}
