package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the back of the tile to the tile and consumes them.
 */
final class BackViewTouchListener implements View.OnTouchListener{
	private DashboardGLPLTile_ tile;
	BackViewTouchListener(DashboardGLPLTile_ tile) {
		this.tile = tile;
	}
	@Override
	public boolean onTouch(View view, MotionEvent touchEvent) {
		tile.handleTouch(touchEvent);
		// Returning true consumes every touch, so the view's own touch handling never runs.
		return true;
	}
}
