/*
 * Sends every click on its view to the onUpdateClicked handler of the stored must-update activity.
 */
package com.ef.efekta;

import android.view.View;

final class MustUpdateClickListener implements View.OnClickListener {
    private AppMustUpdateActivity_ activity;

    MustUpdateClickListener(final AppMustUpdateActivity_ activity) {
        this.activity = activity;
    }

    @Override public final void onClick(final View view) {
        this.activity.onUpdateClicked();
    }
}
