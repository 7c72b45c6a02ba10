package com.ef.efekta;

import android.util.Log;

/**
 * Loads languages into the fragment when run, logging rather than rethrowing a RuntimeException.
 */
final class LanguageSettingsLoadRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsLoadRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			fragment.loadLanguages();
		} catch ( RuntimeException e) {
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
