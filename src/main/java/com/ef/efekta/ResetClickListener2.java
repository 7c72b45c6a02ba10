package com.ef.efekta;

import android.view.View;

/**
 * A click confirms the reset through the fragment.
 */
final class ResetClickListener2 implements View.OnClickListener {
    private AppResetFragment_ fragment;

    ResetClickListener2(final AppResetFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(final View view) {
        this.fragment.onConfirmClicked();
    }
}
