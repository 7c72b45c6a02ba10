package com.ef.efekta;

import android.view.View;

/**
 * Maps the new-unit submit button to the upper-right tile handler.
 */
final class NewUnitSubmitClickListener implements View.OnClickListener {
    private NewUnitFragment_ fragment;

    NewUnitSubmitClickListener(NewUnitFragment_ fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        this.fragment.onUpperRightTileClick();
    }
}
