package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base dismissSettings when run; any RuntimeException is logged, not propagated.
 */
final class LanguageSettingsDismissSettingsRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsDismissSettingsRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			// Each run calls it again; the runnable keeps no state besides the fragment.
			fragment.super$dismissSettings();
		} catch ( RuntimeException e) {
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
