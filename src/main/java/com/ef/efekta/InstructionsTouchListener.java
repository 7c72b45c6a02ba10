package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

/**
 * Only ACTION_DOWN (0) reaches the fragment; other actions return false and are not consumed.
 */
final class InstructionsTouchListener implements View.OnTouchListener {
    private ActivityInstructionsFragment fragment;

    InstructionsTouchListener(final ActivityInstructionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean b = false;
        if (motionEvent.getAction() == 0) {
            // The returned value decides whether this touch is consumed.
            b = this.fragment.hideIfFirstShown();
        }
        return b;
    }
}
