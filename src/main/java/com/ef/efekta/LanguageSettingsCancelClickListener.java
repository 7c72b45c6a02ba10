package com.ef.efekta;

import android.view.View;

/**
 * Cancel button handler routed to the fragment's back button behaviour.
 */
final class LanguageSettingsCancelClickListener implements View.OnClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsCancelClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.onBackButtonClicked();
	}
}
