/*
 * Calls the static DashboardGLPLTile.ignoreTouch and returns true, so the touch is consumed and
 * never reaches views beneath the loading view.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the loading view.
 */
final class LoadingViewTouchListener implements View.OnTouchListener{
	private DashboardGLPLTile_ tile;
	LoadingViewTouchListener(DashboardGLPLTile_ tile) {
		this.tile = tile;
	}
	@Override
	public boolean onTouch(View view, MotionEvent touchEvent) {
		DashboardGLPLTile.ignoreTouch();
		return true;
	}
}
