/*
 * Runnable that invokes the navigation fragment's initial-progress handler. It catches any
 * RuntimeException and logs it under the fragment's tag instead of letting it propagate.
 */
package com.ef.efekta;

import android.util.Log;

final class LevelNavigationFragmentInitialProgressRunnable implements Runnable {
	private LevelNavigationFragment_ fragment;

	LevelNavigationFragmentInitialProgressRunnable(LevelNavigationFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		try {
			fragment.onInitialProgress();
		} catch (final RuntimeException e) {
			Log.e("LevelNavigationFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
