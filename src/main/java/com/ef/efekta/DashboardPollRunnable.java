package com.ef.efekta;

import android.util.Log;

/**
 * Polls the unlock check when run; any RuntimeException is logged and swallowed.
 */
final class DashboardPollRunnable implements Runnable{
	private DashboardActivity_ activity;
	DashboardPollRunnable(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.pollCheckUnlock();
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
