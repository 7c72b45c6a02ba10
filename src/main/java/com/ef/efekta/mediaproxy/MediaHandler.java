/*
 * Turns messages whose bundle names a MediaAction under "type" into MediaPlayer calls. It handles
 * source, playback, seeking and disposal itself and passes other actions to a subclass. A
 * subclass's init sets up the view and registers this object as the prepared and completion
 * listener. The MediaPlayer arrives only through onPrepared, so until then play, pause, stop and
 * seeks do nothing, and setSrc keeps calling init. A ProgressTicker is created on the first play,
 * restarted on a new thread each play, and cancelled on pause, stop, dispose and completion.
 * IllegalStateException from the player is logged and swallowed, and the matching callback still
 * fires.
 */
package com.ef.efekta.mediaproxy;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class MediaHandler extends Handler implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    static final String TAG = MediaHandler.class.getSimpleName();
    private ProgressTicker progressTicker;
    /**
     * Null until onPrepared and again after dispose; every playback call checks it first.
     */
    protected MediaPlayer player;
    /**
     * Set by the subclass constructor and used without null checks, so it must be in place before
     * any playback message or preparation.
     */
    protected MediaEventCallback callback;

    @Override
    public void dispatchMessage(Message msg) {

        Bundle msgBundle = msg.getData();
        Enums.MediaAction action = (Enums.MediaAction) msgBundle.getSerializable("type");

        switch (action) {

            case setSrc:

                if (player == null) {
                    init();
                }
                setSrc(msgBundle.getString("src"));
                break;

            case play:

                play();
                break;

            case pause:

                pause();
                break;

            case stop:

                stop();
                break;

            case setCurrentTime:

                float timeInSeconds = msgBundle.getFloat("currentTime");
                if (player != null) {
                    try {
                        // Seconds become milliseconds with truncation; for example, 2.5 s gives
                        // 2500 and 1.2345 s gives 1234.
                        player.seekTo((int) (timeInSeconds * 1000));
                    } catch (IllegalStateException e) {
                        Log.d(TAG, "eated exception message: " + e.getMessage());
                    }
                    // Reported even when seekTo threw, as long as a player exists.
                    callback.onSeeked();
                }

                break;

            case dispose:

                dispose();
                break;

            default:

                dispatchCustomMessage(msg);
                break;
        }
    }

    protected abstract void dispatchCustomMessage(Message msg);

    protected abstract void init();

    protected abstract void setSrc(String src);

    public float getCurrentTime() {

        float currentTime = 0;

        if (player != null) {
            try {
                // Converts milliseconds to seconds, so 61500 gives 61.5. The result is 0 while
                // unprepared or when the call throws.
                currentTime = (float) player.getCurrentPosition() / 1000;
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
        }

        return currentTime;
    }

    public float getDuration() {

        float duration = 0;

        if (player != null) {
            try {
                duration = (float) player.getDuration() / 1000;
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
        }

        return duration;
    }

    protected void play() {

        if (player != null) {

            // There is one ticker per handler, reused across plays: it is reset before each start
            // and run on a fresh thread each time.
            if (progressTicker == null) {
                progressTicker = new ProgressTicker(this);
            }
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
            // onPlay fires even if start threw.
            callback.onPlay();
            progressTicker.reset();
            new Thread(progressTicker).start();
        }
    }

    protected void pause() {

        if (player != null) {

            if (progressTicker != null) {
                progressTicker.cancel();
            }
            try {
                // Pause is requested only while the player is playing; onPause fires either way.
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
            callback.onPause();
        }
    }

    protected void stop() {

        if (progressTicker != null) {
            progressTicker.cancel();
        }

        if (player != null) {
            try {
                // Pausing and rewinding to 0, instead of calling MediaPlayer.stop, keeps the
                // player prepared so a later play can start without preparing again. No callback
                // is fired.
                player.pause();
                player.seekTo(0);
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
        }
    }

    protected void dispose() {

        if (progressTicker != null) {
            progressTicker.cancel();
        }

        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.d(TAG, "eated exception message: " + e.getMessage());
            }
            // Dropping the reference makes the next setSrc call init again.
            player = null;
        }
    }

    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "mediaProxy lifecycle tracking: mediaPlayer is onPrepared");
        // The MediaPlayer comes from the view's listener; from here on, the playback calls act on
        // it.
        player = mp;
        callback.onLoaded();
    }

    public void onCompletion(MediaPlayer mp) {

        Log.d(TAG, "mediaProxy lifecycle tracking: mediaPlayer is onCompletion");
        if (progressTicker != null) {
            progressTicker.cancel();
        }

        // The player is kept, so a later play can restart it without a new setSrc.
        callback.onEnded();
    }
}
