/*
 * Ties one bottom bar button type to a click handler, so that each click reports that fixed type
 * to the listener held by the bar fragment.
 */
package com.ef.efekta;

import android.view.View;

final class BottomBarButtonClickListener implements View.OnClickListener {
    private ActivityBottomBarFragment fragment;
    /**
     * The fixed type is what lets a single fragment-level listener tell the bar's buttons apart.
     */
    private ActivityBottomBarFragment.ActionButtonType buttonType;

    BottomBarButtonClickListener(final ActivityBottomBarFragment fragment, final ActivityBottomBarFragment.ActionButtonType buttonType) {
        this.fragment = fragment;
        this.buttonType = buttonType;
    }

    @Override public final void onClick(final View view) {
        // Throws NullPointerException if the fragment has no buttonClickListener set.
        this.fragment.buttonClickListener.OnBottomBarButtonClick(this.buttonType);
    }
}
