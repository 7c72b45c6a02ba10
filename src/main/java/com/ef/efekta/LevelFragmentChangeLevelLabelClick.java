/*
 * Click listener that passes each click to the fragment's change-level-label handler; the clicked
 * view is not used.
 */
package com.ef.efekta;

import android.view.View;

final class LevelFragmentChangeLevelLabelClick implements View.OnClickListener {
	private LevelFragment_ fragment;

	LevelFragmentChangeLevelLabelClick(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onChangeLevelLabelClick();
	}
}
