/*
 * Click listener that forwards each click to the fragment's next-level handler, ignoring which
 * view was clicked.
 */
package com.ef.efekta;

import android.view.View;

final class LevelFragmentNextLevelClick implements View.OnClickListener {
	private LevelFragment_ fragment;

	LevelFragmentNextLevelClick(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onNextLevelClick();
	}
}
