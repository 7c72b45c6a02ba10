/*
 * Passes every click on its view to the reset fragment's onBackClicked handler, with nothing else
 * done here.
 */
package com.ef.efekta;

import android.view.View;

final class ResetBackClickListener implements View.OnClickListener {
    private AppResetFragment_ fragment;

    ResetBackClickListener(final AppResetFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(final View view) {
        this.fragment.onBackClicked();
    }
}
