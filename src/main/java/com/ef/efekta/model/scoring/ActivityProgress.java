/*
 * Holds one activity's score, minutes spent, content, UI mode and site version as a Gson-mapped
 * progress record. The package-private constructor marks the record as created on this device and
 * derives activity_id from the node id. Unlike the other fields, locallyCreated has no @Expose.
 */
package com.ef.efekta.model.scoring;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityProgress extends Progress {
    @Expose
    private int score;
    @Expose
    @SerializedName(value = "activity_id")
    private int activity_id;
    @Expose
    @SerializedName(value = "uiMode_id")
    private int uiMode_id;
    @Expose
    @SerializedName(value = "siteVersion")
    private String siteVersion;
    @Expose
    private String content;
    @Expose
    private int minutesSpent;
    private boolean locallyCreated = false;

    public ActivityProgress() {
    }

    ActivityProgress(String nodeId, int score, int minutesSpent, String content, int uiModeSpecifier, String siteVer){
        super(nodeId);
        // Parses the text after the first "!", so "x!123" gives 123. With no "!", indexOf returns
        // -1 and the whole id is parsed. A non-numeric part throws NumberFormatException.
        this.activity_id = Integer.parseInt(nodeId.substring(nodeId.indexOf("!") + 1));
        this.uiMode_id = uiModeSpecifier;
        this.siteVersion = siteVer;
        this.locallyCreated = true;
        this.score = score;
        this.content = content;
        this.minutesSpent = minutesSpent;
    }

    /**
     * Returns the stored int score widened to float.
     */
    public float getScore() {
        return score;
    }

    public int getMinutesSpent() {
        return minutesSpent;
    }

    /**
     * A null other counts as worse. An equal score returns false, so a tie never replaces the
     * existing record.
     */
    public boolean isBetterThan(ActivityProgress other){
        return other == null || this.score > other.score;
    }
    public boolean isLocallyCreated() {
        return locallyCreated;
    }

    public String getContent() {
        return content;
    }
}
