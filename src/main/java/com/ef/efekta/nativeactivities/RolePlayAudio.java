package com.ef.efekta.nativeactivities;

import com.ef.efekta.nativeactivities.parsemodel.References;

// Role-play model, filled by Gson from a raw JSON resource
public class RolePlayAudio {
    /**
     * Field names must match the JSON keys for Gson to fill them.
     */
    String id;
    References references;
    RolePlayAudio$Content content;
    RolePlayAudio$Scoring scoring;
}
