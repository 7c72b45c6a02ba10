package com.ef.efekta;

import android.util.Log;

/**
 * Passes the stored position to the activity's course selection; any RuntimeException is logged,
 * not thrown.
 */
final class DashboardIntRunnable implements Runnable{
	private int position;
	private DashboardActivity_ activity;
	DashboardIntRunnable(DashboardActivity_ activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	@Override
	public void run() {
		try {
			activity.selectCourseItem(position);
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
