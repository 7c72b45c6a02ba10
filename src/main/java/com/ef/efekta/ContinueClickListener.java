/*
 * On click, moves the step activity to its first activity, index 0, passing false to gotoActivity.
 */
package com.ef.efekta;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener {
    private StepActivity activity;

    ContinueClickListener(StepActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.gotoActivity(0, false);
    }
}
