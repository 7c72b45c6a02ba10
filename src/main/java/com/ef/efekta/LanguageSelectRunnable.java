/*
 * Captures a language choice with its fragment so the change can be handed to whatever thread or
 * queue runs this Runnable later.
 */
package com.ef.efekta;

import android.util.Log;

import com.ef.efekta.language.LanguageDescription;

/**
 * Runs the base changeLanguageInBackground for the chosen language; a RuntimeException is only logged.
 */
final class LanguageSelectRunnable implements Runnable{
	private LanguageSettingsFragment_ fragment;
	private LanguageDescription description;
	LanguageSelectRunnable(LanguageSettingsFragment_ fragment, LanguageDescription description) {
		this.fragment = fragment;
		this.description = description;
	}
	@Override
	public void run() {
		try {
			fragment.super$changeLanguageInBackground(description);
		} catch ( RuntimeException e) {
			// A failure shows up only in the log, under the fragment class name.
			Log.e("LanguageSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
