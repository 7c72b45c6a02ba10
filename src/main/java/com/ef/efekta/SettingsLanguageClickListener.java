/*
 * Forwards a click on its view to the settings fragment's language handler, ignoring the clicked
 * view itself.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsLanguageClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsLanguageClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onLanguageClicked();
    }
}
