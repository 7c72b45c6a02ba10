package com.ef.efekta;

import android.view.View;

/**
 * Submits the scores; any exception is printed so the click handler does not crash.
 */
final class SubmitScoresClickListener implements View.OnClickListener {
    private QAToolActivity activity;

    SubmitScoresClickListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            // Checked and unchecked exceptions both stop here. The click then does nothing more,
            // and the trace goes to standard error.
            this.activity.submitScores();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
