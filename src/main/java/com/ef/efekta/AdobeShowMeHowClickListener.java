package com.ef.efekta;

import android.view.View;

import com.ef.efekta.widget.AlertDialogFactory;

/**
 * Closes the first Adobe Connect alert and shows the one with the picture.
 */
final class AdobeShowMeHowClickListener implements View.OnClickListener {
    private DashboardGLPLTile tile;
    private String url;

    AdobeShowMeHowClickListener(DashboardGLPLTile tile, String url) {
        this.tile = tile;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // The first alert is dismissed before the next is shown; the url is passed on unchanged to
        // the logout warning.
        AlertDialogFactory.getIntance().dismissAlert();
        tile.showAdobeLogoutWarning(url);
    }
}
