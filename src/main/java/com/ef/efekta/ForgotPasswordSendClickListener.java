/*
 * Sends the forgot-password request on click, the same call ForgotPasswordKeyListener makes when
 * Enter is released.
 */
package com.ef.efekta;

import android.view.View;

final class ForgotPasswordSendClickListener implements View.OnClickListener {
	private LoginActivity_ activity;

	ForgotPasswordSendClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.sendForgotPassword();
	}
}
