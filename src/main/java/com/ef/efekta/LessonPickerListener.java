/*
 * Copies each new picker value into the QA tool's lesson field and then refreshes the lesson
 * views; the old value is unused.
 */
package com.ef.efekta;

import android.widget.NumberPicker;

final class LessonPickerListener implements NumberPicker.OnValueChangeListener {
    private QAToolActivity activity;

    LessonPickerListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.activity.lesson = newVal;
        this.activity.updateLessonViews();
    }
}
