package com.ef.efekta.mediaproxy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets touches on the video pass through to the page below.
 */
final class VideoTouchListener implements View.OnTouchListener {
    private EFVideoHandler handler;

    VideoTouchListener(EFVideoHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the view system passes it on.
        return false;
    }
}
