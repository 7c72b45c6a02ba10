package com.ef.efekta;

import android.util.Log;

/**
 * Carries an alert title and message to the base showAlert on a later run; RuntimeExceptions are logged
 * only.
 */
final class DashboardShowAlertRunnable implements Runnable{
	private String title;
	private DashboardActivity_ activity;
	private String message;
	DashboardShowAlertRunnable(DashboardActivity_ activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}
	@Override
	public void run() {
		try {
			// Title and message are the values given at construction; null values are passed on as
			// given.
			activity.super$showAlert(title, message);
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
