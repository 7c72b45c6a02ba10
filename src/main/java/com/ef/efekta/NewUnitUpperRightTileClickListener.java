package com.ef.efekta;

import android.view.View;

/**
 * Maps a click to the new-unit upper-right tile handler.
 */
final class NewUnitUpperRightTileClickListener implements View.OnClickListener {
    private NewUnitFragment_ fragment;

    NewUnitUpperRightTileClickListener(NewUnitFragment_ fragment) {
        this.fragment = fragment;
    }

    /**
     * The clicked view is ignored, so every view using this listener reaches the same handler.
     */
    public final void onClick(View view) {
        this.fragment.onUpperRightTileClick();
    }
}
