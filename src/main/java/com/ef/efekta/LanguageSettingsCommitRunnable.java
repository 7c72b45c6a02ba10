package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base dismissChangeDialog when run; a RuntimeException is logged, not rethrown.
 */
final class LanguageSettingsCommitRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsCommitRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			fragment.super$dismissChangeDialog();
		} catch ( RuntimeException e) {
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
