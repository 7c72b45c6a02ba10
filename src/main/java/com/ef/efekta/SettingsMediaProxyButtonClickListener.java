/*
 * Forwards a click on its view to the settings fragment's media-proxy button handler, ignoring the
 * clicked view itself.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsMediaProxyButtonClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsMediaProxyButtonClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onMediaProxyButtonClicked();
    }
}
