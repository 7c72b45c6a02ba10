package com.ef.efekta;

import android.util.Log;

/**
 * Collapses the navigation when run; any RuntimeException is logged only.
 */
final class DashboardCollapseRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardCollapseRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.collapseNavigation();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
