/*
 * Attached to the options panel: any click on it collapses the menu, returning all four tiles to
 * their laid-out positions, fading the panel out and clearing selectedTile.
 */
package com.ef.efekta.widget;

import android.view.View;

final class TileResetClickListener implements View.OnClickListener {
	private FourTilesLayout layout;

	TileResetClickListener(FourTilesLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		// Clears any animation listener left on the first tile's animator before the reset
		// animations start.
		layout.tiles[0].animate().setListener(null);
		for (int i = 0; i < 4; i++) {
			layout.tiles[i].animate().translationY(0).setDuration(100);
		}

		layout.container.animate().alpha(0).setDuration(50);
		layout.selectedTile = null;
	}
}
