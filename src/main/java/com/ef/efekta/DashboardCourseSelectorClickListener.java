package com.ef.efekta;

import android.view.View;

/**
 * Forwards a click to the dashboard's course selector handler.
 */
final class DashboardCourseSelectorClickListener implements View.OnClickListener {
    private DashboardActivity_ activity;
    DashboardCourseSelectorClickListener(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onCourseSelectorClick();
    }
}
