package com.ef.efekta;

import android.content.DialogInterface;

/**
 * After the invalid-account alert is closed, the question mark pulses to point at the forgot
 * password area.
 */
final class LoginAlertDismissListener implements DialogInterface.OnDismissListener {
	private LoginActivity activity;

	LoginAlertDismissListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal of the alert, however it was closed.
		activity.animateQuestionmark();
	}
}
