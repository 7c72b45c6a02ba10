/*
 * Supplies option counts and views per tile index; convertView is the current slot view.
 */
package com.ef.efekta.widget;

import android.view.View;

public interface FourTilesOptionsAdapter {
	int getOptionsCount(int tileIndex);

	View getViewForOption(int tileIndex, int optionIndex, View convertView);
}
