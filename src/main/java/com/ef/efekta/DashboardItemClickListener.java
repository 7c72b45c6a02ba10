/*
 * Maps a tap on a course list row to onCourseItemClick with the row's adapter position; the view
 * and id arguments are not passed on.
 */
package com.ef.efekta;

import android.view.View;
import android.widget.AdapterView;

final class DashboardItemClickListener implements AdapterView.OnItemClickListener{
	private DashboardActivity_ activity;
	DashboardItemClickListener(DashboardActivity_ activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onCourseItemClick(position);
	}
}
