package com.ef.efekta;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the tapped row position to the language selection of the fragment or the login activity.
 */
final class LanguageItemClickListener implements AdapterView.OnItemClickListener{
	private LanguageSettingsFragment_ fragment;
	private LoginActivity_ activity;
	LanguageItemClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	LanguageItemClickListener(LoginActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment != null) {
			fragment.onLanguageSelected(position);
		} else {
			activity.onLanguageSelected(position);
		}
		
	}
}
