/*
 * Forwards every click on the language button to the activity's toggleLanguageMenu; the view
 * argument is unused.
 */
package com.ef.efekta;

import android.view.View;

final class LanguageButtonClickListener implements View.OnClickListener {
	private LoginActivity_ activity;

	LanguageButtonClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleLanguageMenu();
	}
}
