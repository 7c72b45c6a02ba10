package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base dismissProgressDialog when run; a RuntimeException is logged only.
 */
final class LanguageSettingsDismissProgressRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsDismissProgressRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			fragment.super$dismissProgressDialog();
		} catch ( RuntimeException e) {
			// Logged under the fragment's tag; an Error is not caught and still propagates.
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
