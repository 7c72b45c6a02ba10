/*
 * Logs media recorder errors with their what and extra codes; it changes no recorder state and
 * does not stop recording.
 */
package com.ef.efekta.audiorecorder;

import android.media.MediaRecorder;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    private RecorderAndPlaybackMediaRecorderImpl recorder;

    RecorderErrorListener(RecorderAndPlaybackMediaRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onError(MediaRecorder mr, int what, int extra) {
        recorder.log("onError: what=" + what + ",extra=" + extra);
    }
}
