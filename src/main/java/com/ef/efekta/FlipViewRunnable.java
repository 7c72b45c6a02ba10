package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base flipView when run, logging any RuntimeException under the tile tag.
 */
final class FlipViewRunnable implements Runnable{
	private DashboardGLPLTile_ tile;
	FlipViewRunnable(DashboardGLPLTile_ tile) {
		this.tile = tile;
	}
	@Override
	public void run() {
		try {
			// Each run calls the base flipView again; the runnable keeps no state of its own.
			tile.super$flipView();
		} catch ( RuntimeException e) {
			Log.e("DashboardGLPLTile_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
