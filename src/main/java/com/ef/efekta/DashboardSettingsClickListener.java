package com.ef.efekta;

import android.view.View;

/**
 * Forwards a click to the dashboard's settings handler.
 */
final class DashboardSettingsClickListener implements View.OnClickListener {
    private DashboardActivity_ activity;
    DashboardSettingsClickListener(DashboardActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is not passed on; any attached view triggers the same handler.
        activity.onSettingsClick();
    }
}
