/*
 * Copies each new picker value into the QA tool's unit field and then refreshes the unit views;
 * the old value is unused.
 */
package com.ef.efekta;

import android.widget.NumberPicker;

final class UnitPickerListener implements NumberPicker.OnValueChangeListener {
    private QAToolActivity activity;

    UnitPickerListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.activity.unit = newVal;
        this.activity.updateUnitViews();
    }
}
