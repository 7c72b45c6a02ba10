package com.ef.efekta;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the tapped row position to the fragment's language selection.
 */
final class LanguageItemClickListener implements AdapterView.OnItemClickListener{
	private LanguageSettingsFragment_ fragment;
	LanguageItemClickListener(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.onLanguageSelected(position);
		
	}
}
