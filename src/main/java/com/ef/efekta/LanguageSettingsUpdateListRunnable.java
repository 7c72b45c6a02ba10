package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base updateLanguageList when run, logging rather than rethrowing a RuntimeException.
 */
final class LanguageSettingsUpdateListRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	LanguageSettingsUpdateListRunnable(LanguageSettingsFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			fragment.super$updateLanguageList();
		} catch ( RuntimeException e) {
			// Only RuntimeException is caught; an Error from updateLanguageList still reaches the
			// running thread.
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
