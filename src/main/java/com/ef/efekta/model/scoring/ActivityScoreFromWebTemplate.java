/*
 * Gson-mapped score for one activity as read from web template data, keyed by its activity id.
 * isBetterThan lets a caller keep the higher of two scores for the same key.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.KeyedObject;
import com.google.gson.annotations.SerializedName;

public class ActivityScoreFromWebTemplate implements KeyedObject {
    @SerializedName(value = "activity_id")
    int id;
    @SerializedName("score")
    float score;
    @SerializedName("content")
    String content;
    @SerializedName("minutesSpent")
    double minsSpent;

    public ActivityScoreFromWebTemplate(int id, float score, String content, double minsSpent) {
        this.id = id;
        this.score = score;
        this.content = content;
        this.minsSpent = minsSpent;
    }

    public ActivityScoreFromWebTemplate() {
    }

    public int getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public double getMinsSpent() {
        return minsSpent;
    }

    @Override
    public String getKey() {
        // The key is the decimal activity id, so id 42 gives "42".
        return Integer.toString(id);
    }

    /**
     * A null argument counts as worse, and a tie returns false, so only a strictly higher score
     * wins.
     */
    public boolean isBetterThan(ActivityScoreFromWebTemplate existingLocalActivityBest) {
        return existingLocalActivityBest == null || this.score > existingLocalActivityBest.score;
    }
}
