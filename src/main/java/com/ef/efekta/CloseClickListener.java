/*
 * Forwards a click to the step activity's onClose, passing along the clicked view.
 */
package com.ef.efekta;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private StepActivity activity;

    CloseClickListener(StepActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.onClose(view);
    }
}
