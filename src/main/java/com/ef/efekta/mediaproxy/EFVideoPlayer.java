/*
 * Wraps the inflated video layout in a RelativeLayout. It exposes the layout's VideoView for
 * listeners and source changes, plus a SubtitleController built over the same layout's text views.
 */
package com.ef.efekta.mediaproxy;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ef.efekta.englishtown.R;

public class EFVideoPlayer extends RelativeLayout {

    private static final String TAG = EFVideoPlayer.class.getSimpleName();
    private Context context;
    private VideoView videoView;
    private SubtitleController subtitleController;

    public EFVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Each of the three constructors inflates, so the VideoView and SubtitleController exist
        // as soon as the view is constructed, whichever constructor is used.
        inflateLayout();
    }

    public EFVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
    }

    public EFVideoPlayer(Context context) {
        super(context);
        this.context = context;

        inflateLayout();
    }

    private void inflateLayout() {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout's own layout_ attributes are not applied; addView below
        // then gives it this RelativeLayout's default params.
        View inflatedLayout = inflater.inflate(R.layout.mediaproxy_videoview, null);
        videoView = (VideoView) inflatedLayout.findViewById(R.id.videoView);
        addView(inflatedLayout);

        // Built after findViewById so it works on the same inflated tree and on the VideoView
        // found in it.
        subtitleController = new SubtitleController(videoView, inflatedLayout);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public SubtitleController getSubtitleController() {
        return subtitleController;
    }
}
