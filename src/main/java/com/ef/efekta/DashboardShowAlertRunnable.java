package com.ef.efekta;

import android.util.Log;

/**
 * Carries an alert title and message to the base showAlert on a later run; RuntimeExceptions are logged
 * only.
 */
final class DashboardShowAlertRunnable implements Runnable{
	private String name;
	private DashboardActivity_ activity;
	private String value;
	DashboardShowAlertRunnable(DashboardActivity_ activity, String name, String value) {
		this.activity = activity;
		this.name = name;
		this.value = value;
	}
	@Override
	public void run() {
		try {
			activity.super$showAlert(name, value);
		} catch ( RuntimeException e) {
			Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
