package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base updateCourseSelector when run; any RuntimeException is logged and not propagated.
 */
final class DashboardUpdateCourseSelectorRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardUpdateCourseSelectorRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Each run calls it again, so one instance can be posted more than once.
			activity.super$updateCourseSelector();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
