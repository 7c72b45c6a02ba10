/*
 * Keeps the fragment given at construction and calls its onWarningDismissClicked on every click,
 * whatever view was clicked.
 */
package com.ef.efekta;

import android.view.View;

/**
 * Cancel button handler that dismisses the fragment's warning.
 */
final class LanguageSettingsWarningDismissClickListener implements View.OnClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsWarningDismissClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.onWarningDismissClicked();
	}
}
