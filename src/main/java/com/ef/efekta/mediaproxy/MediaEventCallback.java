/*
 * Receives playback events: load, seek, play, pause, progress as a percentage, and end.
 */
package com.ef.efekta.mediaproxy;

public interface MediaEventCallback {

    public void onLoaded();
    public void onSeeked();
    public void onProgressUpdate(float percentPlayed);
    public void onPause();
    public void onPlay();
    public void onEnded();
}
