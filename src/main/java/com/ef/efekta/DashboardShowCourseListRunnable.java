package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base showCourseList and logs any RuntimeException instead of letting it reach the
 * thread.
 */
final class DashboardShowCourseListRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardShowCourseListRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Uses the activity's state at run time, not at construction, since nothing else is
			// captured.
			activity.super$showCourseList();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
