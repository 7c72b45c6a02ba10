package com.ef.efekta;

import android.widget.NumberPicker;

/**
 * Stores the picked value as the lesson, then lets the activity refresh.
 */
final class StepPickerListener implements NumberPicker.OnValueChangeListener {
    private QAToolActivity activity;

    StepPickerListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.activity.lesson = newVal;
        this.activity.updateLessonViews();
    }
}
