/*
 * Once the media player is prepared, sets the recorder's playerStatus to 103 and then starts the
 * recorder's player, so the status changes before playback begins.
 */
package com.ef.efekta.audiorecorder;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private RecorderAndPlaybackMediaRecorderImpl recorder;

    PlayerPreparedListener(RecorderAndPlaybackMediaRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        recorder.playerStatus = 103;
        recorder.player.start();
    }
}
