/*
 * Reports the fragment's pending level index to its level-changed listener as confirmed, then
 * notifies the grid adapter so the grid redraws.
 */
package com.ef.efekta;

final class LevelNavigationConfirmRunnable implements Runnable {
    private LevelNavigationFragment fragment;

    LevelNavigationConfirmRunnable(LevelNavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.levelChangedListener.onLevelChangeHasConfirmed(fragment.pendingLevelIndex);
        fragment.gridAdapter.notifyDataSetChanged();
    }
}
