/*
 * Holds a fixed activity index and, on click, sends the step activity to that index, passing true
 * to gotoActivity.
 */
package com.ef.efekta;

import android.view.View;

final class StepClickListener implements View.OnClickListener {
    private StepActivity activity;
    private int index;

    StepClickListener(StepActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public final void onClick(View view) {
        this.activity.gotoActivity(this.index, true);
    }
}
