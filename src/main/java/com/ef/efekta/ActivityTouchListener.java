/*
 * Forwards each touch on its view to the step activity's common-source handler and returns true,
 * so the touch is consumed.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

final class ActivityTouchListener implements View.OnTouchListener {
    private StepActivity_ activity;

    ActivityTouchListener(StepActivity_ activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.onCommonSourceTouch(motionEvent);
        return true;
    }
}
