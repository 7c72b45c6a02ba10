/*
 * Controls the text layered on the video view: a plain subtitle line, an HTML-rendered overlay,
 * and a play or replay button whose click is passed to a listener along with the button type. It
 * finds its three text views in the root view given to the constructor, so that view must contain
 * them. Hidden text views use GONE, so they give up their layout space.
 */
package com.ef.efekta.mediaproxy;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.util.EFLogger;

public class SubtitleController implements View.OnClickListener, SubtitleInterface {

    private static final String TAG = SubtitleController.class.getSimpleName();
    private TextView subtitleView;
    private TextView replayView;
    private TextView overlayView;
    /**
     * Stays -1 until showPlayButton stores a type; this value is what the click listener receives.
     */
    private int playButtonType = -1;
    VideoView videoView;
    private View rootView;
    private Context context;
    private OnClickPlayButtonListener playButtonListener;
    Handler handler = new SubtitleUiHandler(this);

    public SubtitleController(VideoView videoView, View rootView) {
        this.videoView = videoView;
        this.rootView = rootView;
        this.context = videoView.getContext();
        subtitleView = (TextView) this.rootView.findViewById(R.id.subtitleTextView);
        overlayView = (TextView) this.rootView.findViewById(R.id.overlayTextView);
        replayView = (TextView) this.rootView.findViewById(R.id.replayTextView);
        // Only the replay view gets this click listener, which is why onClick checks for its id.
        replayView.setOnClickListener(this);
    }

    @Override
    public void setSubtitleVisible(boolean enable) {
        if (enable) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSubtitleText(String text) {
        EFLogger.i(TAG, "setSubtitleText,text=" + text);
        subtitleView.setText(text);
    }

    @Override
    public void setOverlayVisible(boolean enable) {
        if (enable) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOverlayText(String text) {
        EFLogger.i(TAG, "setOverlayText,text=" + text);
        // Overlay text is parsed as HTML, unlike the subtitle, so tags such as <b> render as
        // styling.
        overlayView.setText(Html.fromHtml(text));
    }

    @Override
    public void showPlayButton(int type) {

        this.playButtonType = type;
        // Any type other than BUTTON_PLAY, including BUTTON_REPLAY and unknown values, shows the
        // replay label. The button is made visible in both cases.
        if (type == BUTTON_PLAY) {
            replayView.setVisibility(View.VISIBLE);
            replayView.setText("Play");
        } else {
            // show re-play button by default
            replayView.setVisibility(View.VISIBLE);
            replayView.setText("RePlay");
        }
    }

    public void setOnPlayButtonClickListener(OnClickPlayButtonListener clickListener) {
        this.playButtonListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.replayTextView:
                // With no listener set, the click does nothing and the button stays visible.
                // Otherwise the button is hidden before the stored type is passed on.
                if (playButtonListener != null) {
                    replayView.setVisibility(View.GONE);
                    playButtonListener.onClick(playButtonType);
                }
                break;
        }
    }
}
