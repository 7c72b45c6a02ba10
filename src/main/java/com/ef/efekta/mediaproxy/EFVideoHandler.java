/*
 * Drives an on-screen video for the media message protocol. MediaHandler handles the shared
 * playback actions and passes every other action here, where this class moves, resizes, shows or
 * hides the player view and forwards subtitle, overlay and play-button commands to the player's
 * SubtitleController. init builds the EFVideoPlayer view during setSrc. The view starts as a
 * one-pixel view just outside the container's top-left corner and stays there until a
 * setVideoLayout message places it. The VideoView inside reports preparation and completion back
 * to this handler, which is how the base class gets its MediaPlayer. Messages that need the view
 * are ignored while no view exists, and dispose removes the view so the next setSrc builds a fresh
 * one.
 */
package com.ef.efekta.mediaproxy;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class EFVideoHandler extends MediaHandler {

    private static final String TAG = EFVideoHandler.class.getSimpleName();
    /**
     * Null before the first setSrc and after dispose; the view-related message cases and the show
     * and hide helpers check for that.
     */
    private EFVideoPlayer videoPlayer;
    /**
     * Parent that the player view is added to and removed from; its context is also used to build
     * the view.
     */
    private ViewGroup container;

    public EFVideoHandler(ViewGroup container, MediaEventCallback callback) {

        this.container = container;
        this.callback = callback;
    }

    @Override
    protected void dispatchCustomMessage(Message message) {

        Bundle msgBundle = message.getData();
        Enums.MediaAction action = (Enums.MediaAction) msgBundle.getSerializable("type");
        // Fetched once before the switch. It is null while there is no player view, so subtitle,
        // overlay and play-button messages sent before the first setSrc are dropped.
        SubtitleController subtitleController = getSubtitleController();

        switch (action) {

            case translateVideoX:

                float translateX = msgBundle.getFloat("x");

                if (videoPlayer != null) {

                    Log.d(TAG, "mediaProxy lifecycle tracking: video translateVideoX");
                    // translationX animates to an absolute offset from the layout position, not a
                    // relative one, so two messages with x = 50 leave the view 50 pixels right,
                    // not 100.
                    videoPlayer.animate().translationX(translateX);
                }

                break;

            case setVideoLayout:

                int x = msgBundle.getInt("x");
                int y = msgBundle.getInt("y");
                int width = msgBundle.getInt("width");
                int height = msgBundle.getInt("height");

                if (videoPlayer != null) {

                    // The cast relies on the params still being the RelativeLayout.LayoutParams
                    // set in init. The same object is edited and then set again so the view is
                    // laid out anew.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                    Log.d(TAG, "mediaProxy lifecycle tracking: video setVideoLayout, old layout, x: " + params.leftMargin + ", y: " + params.topMargin + ", width: " + params.width + ", height: " + params.height);
                    params.leftMargin = x;
                    params.topMargin = y;
                    params.width = width;
                    params.height = height;
                    Log.d(TAG, "mediaProxy lifecycle tracking: video setVideoLayout, new layout, x: " + params.leftMargin + ", y: " + params.topMargin + ", width: " + params.width + ", height: " + params.height);
                    videoPlayer.setLayoutParams(params);
                }

                break;

            case showVideo:

                showVideoView();
                break;

            case hideVideo:

                hideVideoView();
                break;

            case setSubtitleVisible:
                if (subtitleController != null) {
                    subtitleController.setSubtitleVisible(msgBundle.getBoolean("enable"));
                }
                break;

            case setSubtitleText:
                if (subtitleController != null) {
                    subtitleController.setSubtitleText(msgBundle.getString("text"));
                }
                break;

            case setOverlayVisible:
                if (subtitleController != null) {
                    subtitleController.setOverlayVisible(msgBundle.getBoolean("enable"));
                }
                break;

            case setOverlayText:
                if (subtitleController != null) {
                    subtitleController.setOverlayText(msgBundle.getString("text"));
                }
                break;

            case showPlayButton:
                if (subtitleController != null) {
                    subtitleController.showPlayButton(msgBundle.getInt("buttonType"));
                }
                break;
        }
    }

    @Override
    protected void init() {

        // Called lazily on every setSrc while no MediaPlayer is known; a view added by an earlier
        // setSrc that has not prepared yet is kept and gets the new source.
        if (videoPlayer != null) {
            return;
        }
        EFVideoPlayer newVideoPlayer = new EFVideoPlayer(container.getContext());

        // Both size arguments are overwritten just below. The result is a 1x1 view with margins of
        // -1, so it spans x and y from -1 to 0 and sits outside the container until setVideoLayout
        // gives it real bounds.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = 1;
        layoutParams.width = 1;
        layoutParams.leftMargin = -1;
        layoutParams.topMargin = -1;

        newVideoPlayer.setLayoutParams(layoutParams);
        // Registering this handler is how MediaHandler.onPrepared later receives the MediaPlayer
        // and how completion gets reported.
        newVideoPlayer.getVideoView().setOnPreparedListener(this);
        newVideoPlayer.getVideoView().setOnCompletionListener(this);
        newVideoPlayer.setOnTouchListener(new VideoTouchListener(this));

        container.addView(newVideoPlayer);
        videoPlayer = newVideoPlayer;
    }

    @Override
    protected void setSrc(String src) {
        Log.d(TAG, "mediaProxy lifecycle tracking: video src: " + src);
        Uri uri = Uri.parse(src);
        // There is no null check here; this relies on dispatchMessage having called init first,
        // which creates the view whenever none exists.
        videoPlayer.setVideoURI(uri);
    }

    @Override
    protected void play() {
        Log.d(TAG, "mediaProxy lifecycle tracking: video play");
        super.play();
        // The view is shown even when the base play did nothing because the MediaPlayer is not
        // prepared yet.
        showVideoView();
    }

    @Override
    protected void stop() {
        Log.d(TAG, "mediaProxy lifecycle tracking: video stop");
        super.stop();
        // Hidden with INVISIBLE, so the view keeps its size and position for the next play.
        hideVideoView();
    }

    @Override
    protected void dispose() {
        if (videoPlayer != null) {
            Log.d(TAG, "mediaProxy lifecycle tracking: video dispose");
            // The base teardown and the view removal both run only while a view exists. Nulling
            // the field makes the next setSrc build a new view.
            super.dispose();
            container.removeView(videoPlayer);
            videoPlayer = null;
        }
    }

    private void showVideoView() {
        if (videoPlayer != null) {
            Log.d(TAG, "mediaProxy lifecycle tracking: video show");
            videoPlayer.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoView() {
        if (videoPlayer != null) {
            Log.d(TAG, "mediaProxy lifecycle tracking: video hide");
            videoPlayer.setVisibility(View.INVISIBLE);
        }
    }

    public SubtitleController getSubtitleController() {
        // Returns null before init and after dispose, so callers must check the result, as
        // dispatchCustomMessage does.
        return videoPlayer != null ? videoPlayer.getSubtitleController() : null;
    }
}
