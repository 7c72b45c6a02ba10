/*
 * Forwards every click on its view to the about fragment's onBackClicked, passing nothing about
 * the view itself.
 */
package com.ef.efekta;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {
    private AppAboutFragment_ fragment;

    AboutClickListener(final AppAboutFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(final View view) {
        this.fragment.onBackClicked();
    }
}
