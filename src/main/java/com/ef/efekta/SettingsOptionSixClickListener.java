package com.ef.efekta;

import android.view.View;

/**
 * Forwards the click to the fragment's media proxy button handler.
 */
final class SettingsOptionSixClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsOptionSixClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onMediaProxyButtonClicked();
    }
}
