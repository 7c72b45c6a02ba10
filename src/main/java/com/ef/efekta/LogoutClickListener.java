/*
 * Click handler for a logout control. Both steps are static calls, and they run in order on the
 * click's thread.
 */
package com.ef.efekta;

import android.view.View;

import com.ef.efekta.util.LogoutUtils;

/**
 * Logs the user out, then closes the app.
 */
final class LogoutClickListener implements View.OnClickListener {
    private DashboardActivity activity;

    LogoutClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(final View view) {
        // Logout runs first, so the current user is cleared before exitApp can end the app.
        LogoutUtils.logoutCurrentUser();
        DashboardActivity.exitApp();
    }
}
