/*
 * Reacts to audio focus changes for the recorder it is given: every kind of focus loss, permanent,
 * transient or duckable, logs and pauses playback, while regaining focus is only logged and makes
 * no playback call.
 */
package com.ef.efekta.audiorecorder;

import android.media.AudioManager;

final class AudioFocusListener implements RecorderAndPlaybackAudioRecorderImpl.OnAudioFocusChangeListener {
    /**
     * Set once in the constructor; every callback logs and pauses through it.
     */
    private RecorderAndPlaybackAudioRecorderImpl recorder;

    AudioFocusListener(RecorderAndPlaybackAudioRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS: {
                recorder.log("AUDIOFOCUS_LOSS,pausePlayer()");
                recorder.pausePlayback();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                recorder.log("AUDIOFOCUS_LOSS_TRANSIENT,pausePlayer()");
                recorder.pausePlayback();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN: {
                recorder.log("AUDIOFOCUS_GAIN,startPlayer()");
                break;
            }
            // Ducking is allowed for this change, yet playback is paused just as for a full loss.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                recorder.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                recorder.pausePlayback();
                break;
            }
        }
    }
}
