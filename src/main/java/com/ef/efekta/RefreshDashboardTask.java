package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base refreshDashboard, logging any RuntimeException under the fragment tag.
 */
final class RefreshDashboardTask implements Runnable{
	private DashboardCenterFragment_ fragment;
	RefreshDashboardTask(DashboardCenterFragment_ fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		try {
			// Only RuntimeException is caught; an Error raised by the base refresh still
			// propagates.
			fragment.super$refreshDashboard();
		} catch ( RuntimeException e) {
			Log.e("DashboardCenterFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
