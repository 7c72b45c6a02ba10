/*
 * Nested model of a role play: an id, references, content questions with image, audio and options,
 * and scoring questions of the same shape.
 */
package com.ef.efekta.nativeactivities;

import com.ef.efekta.nativeactivities.parsemodel.Media;
import com.ef.efekta.nativeactivities.parsemodel.Option;
import com.ef.efekta.nativeactivities.parsemodel.References;

// Role-play model, filled by Gson from a raw JSON resource
public class RolePlayAudio {
    String id;
    References references;
    Content content;
    Scoring scoring;

    public static class Content {
        final RolePlayAudio parent;
        public Content(RolePlayAudio parent) {
            this.parent = parent;
        }
        /**
         * RolePlayFragment pairs content.questions[i] with scoring.questions[i] by index, so
         * scoring needs at least as many questions as content.
         */
        Question[] questions;
    }

    public static class Question {
        final RolePlayAudio parent;
        public Question(RolePlayAudio parent) {
            this.parent = parent;
        }
        Media image;
        Media audio;
        Option[] options;
    }

    public static class Scoring {
        final RolePlayAudio parent;
        public Scoring(RolePlayAudio parent) {
            this.parent = parent;
        }
        Question[] questions;
    }
}
