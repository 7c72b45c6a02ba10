/*
 * Sends each touch on the settings view to onSettingsTouch and returns true, consuming the event
 * so the view itself never handles it.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

final class DashboardSettingsTouchListener implements View.OnTouchListener{
	private DashboardActivity_ activity;
	DashboardSettingsTouchListener(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent touchEvent) {
		activity.onSettingsTouch(touchEvent);
		return true;
	}
}
