/*
 * Routes each click on the forgot-password button to the activity's showForgotPassword; the
 * clicked view is not used.
 */
package com.ef.efekta;

import android.view.View;

final class ForgotPasswordButtonClickListener implements View.OnClickListener {
	private LoginActivity_ activity;

	ForgotPasswordButtonClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showForgotPassword();
	}
}
