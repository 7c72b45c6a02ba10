/*
 * Indexed option read by Gson, with its text taken from a JSON field named sentence.
 */
package com.ef.efekta.model;

import com.google.gson.annotations.SerializedName;

public class AsrItem {
    int index;

    @SerializedName("sentence")
    String option;

    public String getOption() {
        return option;
    }

    public int getIndex() {
        return index;
    }
}
