package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base showAlertLanguageChangeFailed when run; any RuntimeException is logged and swallowed.
 */
final class LanguageSettingsChangeFailedRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsChangeFailedRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			fragment.super$showAlertLanguageChangeFailed();
		} catch ( RuntimeException e) {
			// Only RuntimeException is caught; an Error from showAlertLanguageChangeFailed still
			// propagates to the running thread.
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
