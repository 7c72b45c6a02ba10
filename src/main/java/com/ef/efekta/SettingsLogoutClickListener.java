/*
 * Forwards a click on its view to the settings fragment's logout handler, ignoring the clicked
 * view.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsLogoutClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsLogoutClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onLogoutClicked();
    }
}
