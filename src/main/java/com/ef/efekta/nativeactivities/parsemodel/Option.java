/*
 * Holds one answer option's id, text and selected flag, read by Segment.
 */
package com.ef.efekta.nativeactivities.parsemodel;

import com.google.gson.annotations.SerializedName;

public class Option {
    /**
     * Gson fills this field from the JSON key "_id".
     */
    @SerializedName("_id")
    String id;

    String txt;

    boolean selected;

    public String getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public boolean isSelected() {
        return selected;
    }
}
