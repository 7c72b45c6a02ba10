/*
 * Sends a click on any attached view to the fragment's onCloseClicked; which view was clicked is
 * not passed on.
 */
package com.ef.efekta;

import android.view.View;

final class LanguageSettingsCloseClickListener implements View.OnClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsCloseClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.onCloseClicked();
	}
}
