/*
 * Wraps an array of activity progress records so Gson writes them under "activityScores". The
 * array is kept and returned as given.
 */
package com.ef.efekta.model.scoring;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityProgressBatch {
    @Expose
    @SerializedName("activityScores")
    private final ActivityProgress[] activityScores;

    public ActivityProgressBatch(ActivityProgress[] activityScores) {
        this.activityScores = activityScores;
    }

    public ActivityProgress[] getActivityScores() {
        return activityScores;
    }
}
