/*
 * On click, makes the lesson step at the stored index the current step, rebuilds the views, then
 * opens its first activity; an index outside the step list makes get throw.
 */
package com.ef.efekta;

import android.view.View;

final class StepSelectClickListener implements View.OnClickListener {
    private StepActivity activity;
    private int index;

    StepSelectClickListener(StepActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public final void onClick(View view) {
        this.activity.step = this.activity.lesson.getSteps().get(this.index);
        this.activity.setupViews();
        this.activity.gotoActivity(0, false);
    }
}
