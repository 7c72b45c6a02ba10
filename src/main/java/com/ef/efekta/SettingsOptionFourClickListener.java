package com.ef.efekta;

import android.view.View;

/**
 * Forwards the click to the fragment's QA tool handler.
 */
final class SettingsOptionFourClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsOptionFourClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onQaToolClicked();
    }
}
