package com.ef.efekta;

import android.view.View;

/**
 * Reset button handler that dismisses the fragment's warning.
 */
final class LanguageSettingsResetClickListener implements View.OnClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsResetClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.onWarningDismissClicked();
	}
}
