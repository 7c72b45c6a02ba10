package com.ef.efekta;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Enter in the forgot password field sends the request. Both the key down and the key up are
 * consumed, and only the key up sends, so one press sends once.
 */
final class ForgotPasswordKeyListener implements View.OnKeyListener {
	private LoginActivity activity;

	ForgotPasswordKeyListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when an input method is active, and before the
				// request is sent.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}

				activity.sendForgotPassword();
			}
			return true;
		}

		// Other keys return false so the field still handles ordinary typing.
		return false;
	}
}
