package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

/**
 * Only ACTION_DOWN reaches the fragment; other actions return false and are not consumed.
 */
final class InstructionsTouchListener implements View.OnTouchListener {
    private ActivityInstructionsFragment fragment;

    InstructionsTouchListener(final ActivityInstructionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean consumed = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The returned value decides whether this touch is consumed.
            consumed = this.fragment.hideIfFirstShown();
        }
        return consumed;
    }
}
