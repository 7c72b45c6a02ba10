package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base showLoadingCourseUi, logging any RuntimeException rather than propagating it.
 */
final class DashboardShowLoadingCourseUiRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardShowLoadingCourseUiRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.super$showLoadingCourseUi();
		} catch ( RuntimeException e) {
			// Only RuntimeException is caught; an Error still propagates to the thread that runs
			// this.
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
