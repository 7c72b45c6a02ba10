package com.ef.efekta.mediaproxy;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Audio flavour of MediaHandler: one MediaPlayer without a view, and no actions of its own.
 */
public class EFAudioHandler extends MediaHandler {

    private MediaPlayer mediaPlayer;

    public EFAudioHandler(MediaEventCallback callback) {
        // callback is a MediaHandler field. It carries the player's events back to the page.
        this.callback = callback;
    }

    @Override
    protected void dispatchCustomMessage(Message message) {
        // The remaining actions are video-only.
    }

    @Override
    protected void init() {
        // A repeated init keeps the existing player and its listeners.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    @Override
    protected void setSrc(String src) {
        Log.d(TAG, "mediaProxy lifecycle tracking: audio src: " + src);
        try {
            // reset() lets a new source replace one that is already set or playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(src);
            // onPrepared hands the player to the base class once the media has loaded.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A bad source is only logged. The player stays idle, and onPrepared never comes.
            Log.d(TAG, "eated exception message: " + e.getMessage());
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field lets a later init build a fresh player.
            mediaPlayer = null;
        }
    }
}
