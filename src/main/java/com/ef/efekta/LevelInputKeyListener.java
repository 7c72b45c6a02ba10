package com.ef.efekta;

import android.view.KeyEvent;
import android.view.View;

/**
 * On Enter, reads the level field, with empty meaning 0, then refreshes the level.
 */
final class LevelInputKeyListener implements View.OnKeyListener {
    private QAToolActivity activity;

    LevelInputKeyListener(QAToolActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for both the key-down and key-up of Enter, so the field never sees Enter; other
     * keys return false and stay with the field.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            handled = false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The key-up of the same press is consumed without setting the level again.
            // Non-numeric or overflowing text keeps the current level.
            int level;
            try {
                level = this.activity.levelEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(this.activity.levelEditText.getText().toString());
            } catch (NumberFormatException e) {
                level = this.activity.level;
            }
            // A failed parse writes back the unchanged level, so the views are refreshed either
            // way.
            this.activity.level = level;
            this.activity.updateLevelViews();
        }
        return handled;
    }
}
