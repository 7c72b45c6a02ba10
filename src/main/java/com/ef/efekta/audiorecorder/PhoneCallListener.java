/*
 * Pauses the recorder's playback when a call rings and resumes it when the phone returns to idle,
 * with resumable tracking whether a ringing-triggered pause is pending.
 */
package com.ef.efekta.audiorecorder;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
    private RecorderAndPlaybackAudioRecorderImpl recorder;
    /**
     * Starts true, so an idle state before any ringing resumes nothing.
     */
    private boolean resumable = true;

    PhoneCallListener(RecorderAndPlaybackAudioRecorderImpl recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                resumable = false;
                recorder.pausePlayback();
                break;
            // Off-hook is not handled, so an answered call stays paused until the phone is idle
            // again.
            case TelephonyManager.CALL_STATE_IDLE:
                if (!resumable) {
                    recorder.resumePlayback();
                    resumable = true;
                }
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }


}
