package com.ef.efekta;

import android.view.View;

/**
 * Forwards a click on the install panel to the tile, which opens the store.
 */
final class InstallClickListener implements View.OnClickListener {
    private DashboardGLPLTile_ tile;

    InstallClickListener(DashboardGLPLTile_ tile) {
        this.tile = tile;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; launchMarket is called on every click.
        tile.launchMarket();
    }
}
