/*
 * Toggles tile selection: clicking the selected tile collapses the menu, and clicking any other
 * tile selects it, fills the options panel and animates the tiles apart to make room.
 */
package com.ef.efekta.widget;

import android.view.Gravity;
import android.view.View;

final class TileClickListener implements View.OnClickListener {
	private FourTilesLayout layout;

	TileClickListener(FourTilesLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.selectedTile == v) {
			layout.tiles[0].animate().setListener(null);
			for (int i = 0; i < 4; i++) {
				layout.tiles[i].animate().translationY(0)
					.setDuration(100);
			}

			layout.container.animate().alpha(0).setDuration(50);
			layout.selectedTile = null;
		} else {
			layout.selectedTile = v;
			layout.populateOptions();
			// Example: optionsHeight 212 gives midLength 106, so upper tiles move up 106 and lower
			// tiles move down 106.
			int midLength = layout.optionsHeight / 2;

			final int[] offsets = new int[] { -midLength, -midLength,
				midLength, midLength };

			final int tileIndex = layout.getTileIndex(layout.selectedTile);

			// With tileOffset 20, a selected upper-left tile gets -86 and moves up less, so it
			// drops toward the panel; the panel content is then aligned to its bottom, next to the
			// upper tiles.
			if (tileIndex < 2) {
				offsets[tileIndex] += layout.tileOffset;
				layout.container
					.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.BOTTOM);
			} else {
				offsets[tileIndex] -= layout.tileOffset;
				layout.container
					.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
			}

			for (int i = 0; i < 4; i++) {
				layout.tiles[i].animate().translationY(offsets[i])
					.setDuration(100);
			}

			// Every option child restarts its fade from zero, including slots hidden by
			// populateOptions.
			for (int i = 0; i < layout.container.getChildCount(); i++) {
				View child = layout.container.getChildAt(i);
				child.setAlpha(0);
				child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				child.animate().alpha(1.0f);
			}

			layout.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			// The panel fades in only when fully hidden, so switching between tiles leaves it
			// shown.
			if (layout.container.getAlpha() == 0) {
				layout.container.animate().alpha(1);
			}
		}
	}
}
