/*
 * Copies each new picker value into the activity's level and refreshes the level views, the same
 * two steps LevelInputKeyListener takes on Enter.
 */
package com.ef.efekta;

import android.widget.NumberPicker;

final class LevelPickerListener implements NumberPicker.OnValueChangeListener {
    private QAToolActivity activity;

    LevelPickerListener(QAToolActivity activity) {
        this.activity = activity;
    }

    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        this.activity.level = newVal;
        this.activity.updateLevelViews();
    }
}
