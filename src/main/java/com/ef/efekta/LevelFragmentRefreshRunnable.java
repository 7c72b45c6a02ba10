/*
 * Refreshes the fragment's active level, reading the active index from the course adapter when it
 * runs rather than when it is built. Runtime exceptions are logged, not thrown.
 */
package com.ef.efekta;

import android.util.Log;

final class LevelFragmentRefreshRunnable implements Runnable {
	private LevelFragment_ fragment;

	LevelFragmentRefreshRunnable(LevelFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		try {
			fragment.notifyLevelDataChanged(fragment.courseUiAdapter.getActiveLevelIndex());
		} catch (final RuntimeException e) {
			Log.e("LevelFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
