package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base updateCourseListIfNeeded; a RuntimeException is logged under the activity tag, not
 * rethrown.
 */
final class DashboardUpdateCourseListIfNeededRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardUpdateCourseListIfNeededRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Whether an update is needed is left to the base method; this runnable always calls
			// it.
			activity.super$updateCourseListIfNeeded();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
