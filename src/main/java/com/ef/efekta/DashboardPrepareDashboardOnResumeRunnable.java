package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base prepareDashboardOnResume when run; any RuntimeException is logged only.
 */
final class DashboardPrepareDashboardOnResumeRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardPrepareDashboardOnResumeRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.super$prepareDashboardOnResume();
		} catch ( RuntimeException e) {
			// Logged under the activity tag; nothing tells the poster that
			// prepareDashboardOnResume failed.
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
