/*
 * Click listener that forwards every click, whatever the view, to the activity's
 * onCourseListToggleClick.
 */
package com.ef.efekta;

import android.view.View;

final class DashboardCourseListToggleClickListener implements View.OnClickListener {
    private DashboardActivity_ activity;

    DashboardCourseListToggleClickListener(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onCourseListToggleClick();
    }
}
