/*
 * Forwards a click on its view to the settings fragment's media-proxy item handler, ignoring the
 * clicked view.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsMediaProxyItemClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsMediaProxyItemClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onMediaProxyItemClicked();
    }
}
