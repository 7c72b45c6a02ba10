package com.ef.efekta;

import android.util.Log;

/**
 * Passes the stored level index to the base changeLevel; any RuntimeException is logged,
 * not thrown.
 */
final class DashboardChangeLevelRunnable implements Runnable{
	private int position;
	private DashboardActivity_ activity;
	DashboardChangeLevelRunnable(DashboardActivity_ activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	@Override
	public void run() {
		try {
			activity.super$changeLevel(position);
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
