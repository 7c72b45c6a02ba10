package com.ef.efekta.nativeactivities;

import com.ef.efekta.nativeactivities.parsemodel.Media;
import com.ef.efekta.nativeactivities.parsemodel.Option;

/**
 * One role-play step: an image to show, audio to play and the answer options.
 */
public class RolePlayAudio$Question {
    final RolePlayAudio parent;
    public RolePlayAudio$Question(RolePlayAudio parent) {
        this.parent = parent;
    }
    Media image;
    Media audio;
    Option[] options;
}
