package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base onFinishChangingLanguage; any RuntimeException is logged and not propagated.
 */
final class FinishChangingLanguageTask implements Runnable{
	private DashboardActivity_ activity;
	FinishChangingLanguageTask(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.super$onFinishChangingLanguage();
		} catch ( RuntimeException e) {
			// Logged under the activity's tag, not this class's name, so search the log for
			// DashboardActivity_.
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
