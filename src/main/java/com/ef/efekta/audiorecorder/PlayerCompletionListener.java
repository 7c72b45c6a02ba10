/*
 * When the media player finishes, reports completion to the recorder and then releases its player,
 * in that order.
 */
package com.ef.efekta.audiorecorder;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private RecorderAndPlaybackMediaRecorderImpl recorder;

    PlayerCompletionListener(RecorderAndPlaybackMediaRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        recorder.playbackComplete();
        recorder.releasePlayer();
    }
}
