/*
 * Hands every touch event to the fragment's pager handler and returns true, so the event counts as
 * consumed and goes no further.
 */
package com.ef.efekta;

import android.view.MotionEvent;
import android.view.View;

final class LevelFragmentTouchListener implements View.OnTouchListener {
	private LevelFragment_ fragment;

	LevelFragmentTouchListener(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.onPagerTouch(event);
		return true;
	}
}
