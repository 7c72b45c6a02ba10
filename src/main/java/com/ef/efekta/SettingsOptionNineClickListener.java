package com.ef.efekta;

import android.view.View;

/**
 * Forwards the click to the fragment's logout handler.
 */
final class SettingsOptionNineClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsOptionNineClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onLogoutClicked();
    }
}
