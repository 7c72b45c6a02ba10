/*
 * Click listener that forwards each click to the navigation fragment's confirm handler without
 * using the clicked view itself.
 */
package com.ef.efekta;

import android.view.View;

final class LevelNavigationFragmentConfirmClick implements View.OnClickListener {
	private LevelNavigationFragment_ fragment;

	LevelNavigationFragmentConfirmClick(LevelNavigationFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onConfirmClick();
	}
}
