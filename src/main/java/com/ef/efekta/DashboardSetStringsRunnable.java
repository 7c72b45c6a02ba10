package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base setStrings when run; any RuntimeException is logged and swallowed.
 */
final class DashboardSetStringsRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardSetStringsRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			// Takes no arguments, so it uses whatever state the activity holds when it runs, not
			// when posted.
			activity.super$setStrings();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
