/*
 * Runnable that tells the fragment that the data for one level index has changed, using the index
 * fixed at construction. Runtime exceptions are logged rather than rethrown.
 */
package com.ef.efekta;

import android.util.Log;

final class LevelFragmentNotifyLevelDataChangedRunnable implements Runnable {
	private LevelFragment_ fragment;

	private int index;

	LevelFragmentNotifyLevelDataChangedRunnable(LevelFragment_ fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			fragment.notifyLevelDataChanged(index);
		} catch (final RuntimeException e) {
			Log.e("LevelFragment_", "A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
