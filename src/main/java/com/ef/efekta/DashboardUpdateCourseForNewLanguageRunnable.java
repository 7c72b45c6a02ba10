package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base updateCourseForNewLanguage when run; any RuntimeException is logged and not rethrown.
 */
final class DashboardUpdateCourseForNewLanguageRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardUpdateCourseForNewLanguageRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.super$updateCourseForNewLanguage();
		} catch ( RuntimeException e) {
			// Only RuntimeException is logged; an Error from updateCourseForNewLanguage still
			// reaches the running thread.
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
