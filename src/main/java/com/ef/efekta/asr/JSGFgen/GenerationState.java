package com.ef.efekta.asr.JSGFgen;

/**
 * State held during JSGF grammar generation.
 */
@SuppressWarnings("unused")
final class GenerationState {

    /**
     * Text built up during generation.
     */
    String text = "";

    /**
     * Holds the number of items produced so far during generation.
     */
    int count = 0;

    /**
     * The generator argument is accepted but not stored.
     */
    public GenerationState(MixedGenerator generator) {}

}
