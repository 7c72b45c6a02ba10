/*
 * Runnable that reapplies the fragment's texts and logs any RuntimeException from that call
 * instead of letting it escape.
 */
package com.ef.efekta;

import android.util.Log;

final class LevelFragmentUpdateViewsRunnable implements Runnable {
	private LevelFragment_ fragment;

	LevelFragmentUpdateViewsRunnable(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		try {
			fragment.setTexts();
		} catch (final RuntimeException e) {
			Log.e("LevelFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
