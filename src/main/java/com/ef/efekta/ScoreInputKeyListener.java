package com.ef.efekta;

import android.view.KeyEvent;
import android.view.View;

/**
 * On Enter, reads the score field into the score and refreshes the score views.
 */
final class ScoreInputKeyListener implements View.OnKeyListener {
    private QAToolActivity activity;

    ScoreInputKeyListener(QAToolActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for both the key-down and key-up of Enter, so the field never sees Enter.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        // Other keys return false so the field still handles them.
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            handled = false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The key-up of the same press is consumed without setting the score again.
            // Empty text counts as 0; non-numeric or overflowing text keeps the current score.
            int score;
            try {
                score = this.activity.scoreEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(this.activity.scoreEditText.getText().toString());
            } catch (NumberFormatException e) {
                score = this.activity.score;
            }
            // A failed parse writes the old score back, so the views refresh either way; negative
            // numbers parse and are stored as given.
            this.activity.score = score;
            this.activity.updateScoreViews();
        }
        return handled;
    }
}
