package com.ef.efekta.nativeactivities;

/**
 * Holds the questions that are played; paired by index with the scoring questions.
 */
public class RolePlayAudio$Content {
    final RolePlayAudio parent;
    public RolePlayAudio$Content(RolePlayAudio parent) {
        this.parent = parent;
    }
    RolePlayAudio$Question[] questions;
}
