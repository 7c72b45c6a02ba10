package com.ef.efekta.nativeactivities;

/**
 * Must have at least as many questions as content, since the fragment indexes both arrays with the
 * same index.
 */
public class RolePlayAudio$Scoring {
    final RolePlayAudio parent;
    public RolePlayAudio$Scoring(RolePlayAudio parent) {
        this.parent = parent;
    }
    RolePlayAudio$Question[] questions;
}
