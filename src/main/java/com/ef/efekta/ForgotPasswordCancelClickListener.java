/*
 * Hands each click on the cancel control to the activity's cancelForgotPassword, whichever view
 * was clicked.
 */
package com.ef.efekta;

import android.view.View;

final class ForgotPasswordCancelClickListener implements View.OnClickListener {
	private LoginActivity_ activity;

	ForgotPasswordCancelClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.cancelForgotPassword();
	}
}
