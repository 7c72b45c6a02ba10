package com.ef.efekta;

import android.view.View;

/**
 * Maps the new-unit cancel button to the lower-right tile handler.
 */
final class NewUnitCancelClickListener implements View.OnClickListener {
    private NewUnitFragment_ fragment;

    NewUnitCancelClickListener(NewUnitFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onLowerRightTileClick();
    }
}
