package com.ef.efekta.audiorecorder;

/**
 * Told when a recording is written and when playback ends.
 */
public interface RecorderAndPlaybackListener {
    /**
     * filePath is where the finished recording was written.
     */
    void onRecordingComplete(String filePath);

    void onPlaybackComplete();
}
