package com.ef.efekta.services.asr;

/** A speech recogniser that reports each utterance, or null when nothing was recognised. */
public interface SpeechToTextService {
    /**
     * The Sphinx implementation uses lmPath as the path of the .gram grammar file.
     */
    void setModelPath(String dictPath, String lmPath);

    void startListening(Callback cb);

    void stopListening();

    boolean isListening();

    interface Callback {
        void onSttResult(String utterance);
    }
}
