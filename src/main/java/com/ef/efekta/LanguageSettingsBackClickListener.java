package com.ef.efekta;

import android.view.View;

/**
 * Back button handler routed to the fragment's back button behaviour.
 */
final class LanguageSettingsBackClickListener implements View.OnClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsBackClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so any view can share this listener.
		fragment.onBackButtonClicked();
	}
}
