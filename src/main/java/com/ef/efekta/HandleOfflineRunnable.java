package com.ef.efekta;

import android.util.Log;

/**
 * Runs the base handleOffline when run, logging any RuntimeException under the tile tag.
 */
final class HandleOfflineRunnable implements Runnable{
	private DashboardGLPLTile_ tile;
	HandleOfflineRunnable(DashboardGLPLTile_ tile) {
		this.tile = tile;
	}
	@Override
	public void run() {
		try {
			tile.super$handleOffline();
		} catch ( RuntimeException e) {
			// Logged under the tile's tag; an Error from handleOffline is not caught and still
			// propagates.
			Log.e("DashboardGLPLTile_", "A runtime exception was thrown while executing code in a runnable", e);
		}
		
	}
}
