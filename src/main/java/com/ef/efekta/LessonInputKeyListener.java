package com.ef.efekta;

import android.view.KeyEvent;
import android.view.View;

/**
 * On Enter, reads the unit field, with empty meaning 0, then refreshes the unit.
 */
final class LessonInputKeyListener implements View.OnKeyListener {
    private QAToolActivity activity;

    LessonInputKeyListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            handled = false;
        } else {
            QAToolActivity qAToolActivity = this.activity;
            // Non-numeric or overflowing text makes parseInt throw here.
            int parseInt = this.activity.unitEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(this.activity.unitEditText.getText().toString());
            qAToolActivity.unit = parseInt;
            this.activity.updateUnitViews();
        }
        return handled;
    }
}
