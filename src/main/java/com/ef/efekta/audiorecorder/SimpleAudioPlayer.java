package com.ef.efekta.audiorecorder;

import android.content.Context;
import android.media.MediaPlayer;

import com.ef.efekta.util.EFLogger;

import java.io.IOException;

/**
 * One MediaPlayer for the audio files a page plays by absolute path. play() also resumes after
 * pause(); onDestroy() releases the player for good.
 */
public class SimpleAudioPlayer {

    private static final String TAG = SimpleAudioPlayer.class.getSimpleName();
    private final MediaPlayer player = new MediaPlayer();

    /**
     * Files are played by path, so the context is not needed.
     */
    public SimpleAudioPlayer(Context context) {
    }

    public void setAudioSrc(String absPath) {
        try {
            // reset() returns the player to its idle state, so a new source can follow one that
            // was loaded or playing.
            player.reset();
            player.setDataSource(absPath);
            // prepare() blocks until the file is loaded. On IOException the failure is only
            // logged, and the player is left unprepared.
            player.prepare();
        } catch (IOException e) {
            EFLogger.e(TAG, "could not load audio " + absPath, e);
        }
    }

    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void onDestroy() {
        // A released player cannot be used again.
        player.release();
    }
}
