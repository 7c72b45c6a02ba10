package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base hideCourseList when run; any RuntimeException is logged and not propagated.
 */
final class DashboardHideCourseListRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardHideCourseListRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Only RuntimeException is caught; an Error here still reaches the thread that runs
			// this.
			activity.super$hideCourseList();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
