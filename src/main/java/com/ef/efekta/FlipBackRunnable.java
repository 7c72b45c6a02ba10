package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base flipBack when run, logging any RuntimeException under the tile tag.
 */
final class FlipBackRunnable implements Runnable{
	private DashboardGLPLTile_ tile;
	FlipBackRunnable(DashboardGLPLTile_ tile) {
		this.tile = tile;
	}
	@Override
	public void run() {
		try {
			tile.super$flipBack();
		} catch ( RuntimeException e) {
			// Only RuntimeException is caught; an Error from flipBack still reaches the running
			// thread.
			Log.e("DashboardGLPLTile_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
