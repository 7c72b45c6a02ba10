package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base prepareDashboardWithNewCourse; any RuntimeException is logged and not propagated.
 */
final class PrepareDashboardWithNewCourseTask implements Runnable{
	private DashboardActivity_ activity;
	PrepareDashboardWithNewCourseTask(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Errors that are not RuntimeException, such as OutOfMemoryError, are not caught and
			// still propagate.
			activity.super$prepareDashboardWithNewCourse();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
