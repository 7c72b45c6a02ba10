/*
 * Passes every click on its view to the reset fragment's onConfirmClicked handler, with nothing
 * else done here.
 */
package com.ef.efekta;

import android.view.View;

final class ResetConfirmClickListener implements View.OnClickListener {
    private AppResetFragment_ fragment;

    ResetConfirmClickListener(final AppResetFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(final View view) {
        this.fragment.onConfirmClicked();
    }
}
