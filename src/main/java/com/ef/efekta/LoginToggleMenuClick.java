/*
 * Click listener that toggles the login activity's account menu on every click.
 */
package com.ef.efekta;

import android.view.View;

final class LoginToggleMenuClick implements View.OnClickListener {
	private LoginActivity activity;

	LoginToggleMenuClick(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleAccountMenu();
	}
}
