/*
 * Lists language descriptions in settings rows and highlights the row whose language the
 * fragment's language service reports as selected.
 */
package com.ef.efekta;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.language.LanguageDescription;

import java.util.List;

final class LanguageListAdapter extends ArrayAdapter<LanguageDescription>
{
	private LanguageSettingsFragment fragment;
	
	public LanguageListAdapter(LanguageSettingsFragment fragment, Context context, int rowLayoutId, List<LanguageDescription> items) {
		super(context, R.layout.settings_language_list_item, items);

		this.fragment = fragment;
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		// The row layout's root must be a TextView, or this cast throws ClassCastException.
		TextView view = (TextView)super.getView(position, convertView, parent);
		
		// The row's language comes from languageService by position, not from this adapter's
		// items, so both lists must share one order; both branches set a background so a recycled
		// row never keeps an old highlight.
		LanguageDescription currentDescription = fragment.languageService.getAvailableLanguages().get(position);
		if(currentDescription.equals(fragment.languageService.getSelectedLanguage()))
			view.setBackgroundResource(R.color.settingsSelectedColor);
		else
			view.setBackgroundResource(R.drawable.btn_settings_button_selector);
		
		return view;
	}
}
