/*
 * Click listener that forwards each click to the navigation fragment's cancel handler; the clicked
 * view is ignored.
 */
package com.ef.efekta;

import android.view.View;

final class LevelNavigationFragmentCancelClick implements View.OnClickListener {
	private LevelNavigationFragment_ fragment;

	LevelNavigationFragmentCancelClick(LevelNavigationFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onCancelClick();
	}
}
