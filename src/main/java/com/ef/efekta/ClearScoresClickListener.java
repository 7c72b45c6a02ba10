package com.ef.efekta;

import android.view.View;

/**
 * Clears the scores; any exception is printed so the click handler does not crash.
 */
final class ClearScoresClickListener implements View.OnClickListener {
    private QAToolActivity activity;

    ClearScoresClickListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            this.activity.clearScores();
        } catch (Exception e) {
            // Checked and runtime exceptions are caught alike; printStackTrace writes to standard
            // error, not through Log.
            e.printStackTrace();
        }
    }
}
