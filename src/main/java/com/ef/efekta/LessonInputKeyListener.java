package com.ef.efekta;

import android.view.KeyEvent;
import android.view.View;

/**
 * On Enter, reads the lesson field, with empty meaning 0, then refreshes the lesson.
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
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The key-up of the same press is consumed without setting the lesson again.
            // Non-numeric or overflowing text keeps the current lesson.
            int lesson;
            try {
                lesson = this.activity.lessonEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(this.activity.lessonEditText.getText().toString());
            } catch (NumberFormatException e) {
                lesson = this.activity.lesson;
            }
            this.activity.lesson = lesson;
            this.activity.updateLessonViews();
        }
        return handled;
    }
}
