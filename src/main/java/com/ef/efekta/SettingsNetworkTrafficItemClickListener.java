/*
 * Forwards a click on its view to the settings fragment's network-traffic item handler, ignoring
 * the clicked view itself.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsNetworkTrafficItemClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsNetworkTrafficItemClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onNetworkTrafficItemClicked();
    }
}
