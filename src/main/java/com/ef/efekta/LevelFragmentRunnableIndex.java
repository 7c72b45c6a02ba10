package com.ef.efekta;

import android.util.Log;

final class LevelFragmentRunnableIndex implements Runnable {
	private LevelFragment_ fragment;

	private int index;

	LevelFragmentRunnableIndex(LevelFragment_ fragment_, int index_) {
		this.fragment = fragment_;
		this.index = index_;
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
