/*
 * Forwards a click to the step activity's gotoSummaryView, ignoring which view was clicked.
 */
package com.ef.efekta;

import android.view.View;

final class SummaryClickListener implements View.OnClickListener {
    private StepActivity activity;

    SummaryClickListener(StepActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.gotoSummaryView();
    }
}
