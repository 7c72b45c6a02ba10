/*
 * Forwards a click on its view to the settings fragment's media-proxy checkbox handler, ignoring
 * the clicked view itself.
 */
package com.ef.efekta;

import android.view.View;

final class SettingsMediaProxyCheckboxClickListener implements View.OnClickListener {
    private SettingsFragment_ fragment;

    SettingsMediaProxyCheckboxClickListener(SettingsFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onMediaProxyCheckboxClicked();
    }
}
