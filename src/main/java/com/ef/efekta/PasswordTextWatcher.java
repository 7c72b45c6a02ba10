package com.ef.efekta;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button only while both the username and the password are filled in.
 */
final class PasswordTextWatcher implements TextWatcher {
	private LoginActivity activity;

	PasswordTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// s is taken as the password, so this watcher belongs on the password field; the username
		// is read from its own field.
		activity.loginButton.setEnabled(activity.usernameInput.getText().length() != 0 && s.length() != 0);
	}
}
