/*
 * Hands every touch event on its view to the instructions fragment's handleTouch.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

final class InstructionsGestureListener implements View.OnTouchListener {
    private ActivityInstructionsFragment_ fragment;

    InstructionsGestureListener(final ActivityInstructionsFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        this.fragment.handleTouch(motionEvent);
        // Returning true consumes each event, so the view keeps getting the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }
}
