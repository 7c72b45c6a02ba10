package com.ef.efekta;

import android.util.Log;

/**
 * Passes the stored level index to the base changeLevel; any RuntimeException is logged,
 * not thrown.
 */
final class DashboardChangeLevelRunnable implements Runnable{
	/**
	 * The index is captured when the runnable is created, so later changes to the caller's value
	 * are not seen.
	 */
	private int levelIndex;
	private DashboardActivity_ activity;
	DashboardChangeLevelRunnable(DashboardActivity_ activity, int levelIndex) {
		this.activity = activity;
		this.levelIndex = levelIndex;
	}
	@Override
	public void run() {
		try {
			activity.super$changeLevel(levelIndex);
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
