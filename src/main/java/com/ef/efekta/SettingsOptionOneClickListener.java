package com.ef.efekta;

import android.view.View;

/**
 * Forwards the click to the fragment's media proxy item handler.
 */
final class SettingsOptionOneClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsOptionOneClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onMediaProxyItemClicked();
    }
}
