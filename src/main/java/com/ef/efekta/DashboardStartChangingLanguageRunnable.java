package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base onStartChangingLanguage when run; any RuntimeException is logged and swallowed.
 */
final class DashboardStartChangingLanguageRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardStartChangingLanguageRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Nothing but the activity is captured, so the call sees the activity's state when it
			// runs.
			activity.super$onStartChangingLanguage();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
