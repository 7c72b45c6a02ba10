package com.ef.efekta;

import android.view.View;

/**
 * Forwards the click to the fragment's about handler.
 */
final class SettingsOptionTenClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsOptionTenClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onAboutClicked();
    }
}
