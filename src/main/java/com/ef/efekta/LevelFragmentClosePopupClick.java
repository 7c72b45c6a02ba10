/*
 * Click listener that forwards each click to the fragment's close-popup handler without using the
 * clicked view.
 */
package com.ef.efekta;

import android.view.View;

final class LevelFragmentClosePopupClick implements View.OnClickListener {
	private LevelFragment_ fragment;

	LevelFragmentClosePopupClick(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onClosePopupClick();
	}
}
