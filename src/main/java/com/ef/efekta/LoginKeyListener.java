/*
 * Makes Enter in a login field hide the soft keyboard when the input method is active, then press
 * the login button if it is enabled.
 */
package com.ef.efekta;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class LoginKeyListener implements View.OnKeyListener {
	private LoginActivity activity;

	LoginKeyListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}

			// Only the key-down clicks, so one press of Enter logs in once.
			if (event.getAction() == KeyEvent.ACTION_DOWN && activity.loginButton.isEnabled()) {
				activity.loginButton.performClick();
			}
			// Enter is consumed on both its down and up events, so the field never receives it.
			// Other keys return false and get the default handling.
			return true;
		}

		return false;
	}
}
