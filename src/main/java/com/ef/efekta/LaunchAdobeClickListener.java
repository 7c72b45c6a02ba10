package com.ef.efekta;

import android.view.View;

import com.ef.efekta.widget.AlertDialogFactory;

/**
 * Closes the Adobe Connect alert, optionally stores "don't show again", then opens the class.
 */
final class LaunchAdobeClickListener implements View.OnClickListener {
    private DashboardGLPLTile tile;
    private String url;
    private boolean dontShowAgain;

    LaunchAdobeClickListener(DashboardGLPLTile tile, String url, boolean dontShowAgain) {
        this.tile = tile;
        this.url = url;
        // Captured at construction, so any later change to the caller's choice is not seen here.
        this.dontShowAgain = dontShowAgain;
    }

    @Override
    public final void onClick(View view) {
        // The alert is not cancelable, so it is dismissed here.
        AlertDialogFactory.getIntance().dismissAlert();
        if (dontShowAgain) {
            // Stored before the page loads, so the preference is kept even if loading throws.
            tile.userUiPrefsStorage.setNotShowAdobeInstrAgain(true);
        }
        tile.loadWebPage(url);
    }
}
