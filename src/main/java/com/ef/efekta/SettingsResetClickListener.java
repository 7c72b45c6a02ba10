/*
 * Forwards a click on its view to the settings fragment's reset handler, ignoring the clicked
 * view.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsResetClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsResetClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onResetClicked();
    }
}
