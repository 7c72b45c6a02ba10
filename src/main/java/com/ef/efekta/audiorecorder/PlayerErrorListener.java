/*
 * Logs player errors with their what and extra codes and sets the recorder's playerStatus to 108.
 */
package com.ef.efekta.audiorecorder;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    private RecorderAndPlaybackMediaRecorderImpl recorder;

    PlayerErrorListener(RecorderAndPlaybackMediaRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        recorder.log("onError,what=" + what + ",extra=" + extra);
        recorder.playerStatus = 108;
        // Returning false makes MediaPlayer go on to call its completion listener, if one is set.
        return false;
    }
}
