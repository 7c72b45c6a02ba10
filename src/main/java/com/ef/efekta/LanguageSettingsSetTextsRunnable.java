package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base setTexts when run; a RuntimeException is logged only.
 */
final class LanguageSettingsSetTextsRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsSetTextsRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			// The call sees the fragment's state at run time, since nothing else is captured.
			fragment.super$setTexts();
		} catch ( RuntimeException e) {
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
