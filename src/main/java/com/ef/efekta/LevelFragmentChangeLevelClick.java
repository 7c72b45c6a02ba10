/*
 * Click listener that forwards any click to the fragment's change-level handler, ignoring which
 * view was clicked.
 */
package com.ef.efekta;

import android.view.View;

final class LevelFragmentChangeLevelClick implements View.OnClickListener {
	private LevelFragment_ fragment;

	LevelFragmentChangeLevelClick(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onChangeLevelClick();
	}
}
