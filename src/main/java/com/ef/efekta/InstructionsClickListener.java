/*
 * Routes every click on its view to the instructions fragment's onCloseClicked, with no check on
 * which view was clicked.
 */
package com.ef.efekta;

import android.view.View;

final class InstructionsClickListener implements View.OnClickListener {
    private ActivityInstructionsFragment_ fragment;

    InstructionsClickListener(final ActivityInstructionsFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(final View view) {
        this.fragment.onCloseClicked();
    }
}
