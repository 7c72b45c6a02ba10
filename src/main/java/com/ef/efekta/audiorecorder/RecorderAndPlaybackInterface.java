package com.ef.efekta.audiorecorder;

/**
 * Records the learner and plays recordings back; the recogniser saves its audio through
 * saveAudioRecorderFile.
 */
public interface RecorderAndPlaybackInterface {
    void release();

    void setRecorderMode(int recorderMode);

    void startRecording();

    void stopRecording();

    void startPlayback(String fileName);

    void stopPlayback();

    String getAudioTmpFilesPath();

    /**
     * buf holds n PCM samples from the recogniser, and an implementation may ignore them.
     */
    void saveAudioRecorderFile(short[] buf, int n);
}
