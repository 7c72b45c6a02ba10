/*
 * Forwards a click on its view to the settings fragment's network-traffic checkbox handler,
 * ignoring the clicked view itself.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsNetworkTrafficCheckboxClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsNetworkTrafficCheckboxClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onNetworkTrafficCheckboxClicked();
    }
}
