/*
 * Click listener that starts a login attempt on the activity for every click, whatever view was
 * clicked.
 */
package com.ef.efekta;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    private LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.attemptLogin();
    }
}
