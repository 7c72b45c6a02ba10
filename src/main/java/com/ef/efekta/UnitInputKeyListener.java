package com.ef.efekta;

import android.view.KeyEvent;
import android.view.View;

/**
 * On Enter, reads the unit field, with empty meaning 0, then refreshes the unit.
 */
final class UnitInputKeyListener implements View.OnKeyListener {
    private QAToolActivity activity;

    UnitInputKeyListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            handled = false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The key-up of the same press is consumed without setting the unit again.
            // Non-numeric or overflowing text keeps the current unit.
            int unit;
            try {
                unit = this.activity.unitEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(this.activity.unitEditText.getText().toString());
            } catch (NumberFormatException e) {
                unit = this.activity.unit;
            }
            this.activity.unit = unit;
            this.activity.updateUnitViews();
        }
        return handled;
    }
}
