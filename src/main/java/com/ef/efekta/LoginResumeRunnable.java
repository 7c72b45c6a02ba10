package com.ef.efekta;

import android.util.Log;

/**
 * Runs the resume actions of LoginActivity on the background executor; a RuntimeException is only
 * logged.
 */
final class LoginResumeRunnable implements Runnable {
	private LoginActivity_ activity;

	LoginResumeRunnable(LoginActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only RuntimeException is caught; an Error still reaches the executor thread.
		try {
			activity.super$resume();
		} catch (RuntimeException e) {
			Log.e("LoginActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
