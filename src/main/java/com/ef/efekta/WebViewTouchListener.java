package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the page to the tile and consumes them, so the page learns of taps only from the tile.
 */
final class WebViewTouchListener implements View.OnTouchListener{
	private DashboardGLPLTile tile;
	WebViewTouchListener(DashboardGLPLTile tile) {
		this.tile = tile;
	}
	@Override
	public boolean onTouch(View view, MotionEvent touchEvent) {
		tile.handleTouch(touchEvent);
		// Every touch, including moves and ups, goes to handleTouch and is then consumed.
		return true;
	}
}
