package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base dismissChangeDialog when run; a RuntimeException is logged, not rethrown.
 */
final class LanguageSettingsDismissChangeDialogRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsDismissChangeDialogRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			// Only the fragment is captured, so the call sees the fragment's state when it runs,
			// not when posted.
			fragment.super$dismissChangeDialog();
		} catch ( RuntimeException e) {
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
