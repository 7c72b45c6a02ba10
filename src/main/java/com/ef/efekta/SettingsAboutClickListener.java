/*
 * Forwards a click on its view to the settings fragment's about handler, ignoring the clicked
 * view.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsAboutClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsAboutClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onAboutClicked();
    }
}
