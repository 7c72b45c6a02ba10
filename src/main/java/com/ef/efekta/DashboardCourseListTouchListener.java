/*
 * Forwards every touch on the attached view to the activity's onCourseListTouch and returns true,
 * so the view's own touch handling never runs.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

final class DashboardCourseListTouchListener implements View.OnTouchListener{
	private DashboardActivity_ activity;
	DashboardCourseListTouchListener(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent touchEvent) {
		activity.onCourseListTouch(touchEvent);
		return true;
	}
}
