/*
 * Logs every media recorder info event and stops recording only when the maximum duration is
 * reached; any other info code is just logged.
 */
package com.ef.efekta.audiorecorder;

import android.media.MediaRecorder;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    private RecorderAndPlaybackMediaRecorderImpl recorder;

    RecorderInfoListener(RecorderAndPlaybackMediaRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        recorder.log("onInfo: what=" + what + ",extra=" + extra);
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                recorder.stopRecording();
                break;
        }
    }
}
