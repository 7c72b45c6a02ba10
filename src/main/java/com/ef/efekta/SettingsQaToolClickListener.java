/*
 * Forwards a click on its view to the settings fragment's QA tool handler, ignoring the clicked
 * view.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsQaToolClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsQaToolClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onQaToolClicked();
    }
}
