/*
 * Sets the QA tool's score from the seek bar and refreshes the score views, but only for user
 * changes, so progress set from code never rewrites the score.
 */
package com.ef.efekta;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private QAToolActivity activity;

    SeekBarListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.activity.score = progress;
            this.activity.updateScoreViews();
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
