package com.ef.efekta;

/**
 * Posted after a tap on the tile; flips it back to the front unless it is locked.
 */
final class ResetFlipRunnable implements Runnable{
	private DashboardGLPLTile tile;
	ResetFlipRunnable(DashboardGLPLTile tile) {
		this.tile = tile;
	}
	@Override
	public void run() {
		// The tile reference is kept until the posted runnable has run.
		tile.flipBack();
	}
}
