/*
 * Turns a tap on a level grid cell into a level change. Unmapped cells and the already active
 * level are ignored, and a locked level shows the sorry view. Any other level becomes the
 * fragment's pending index.
 */
package com.ef.efekta;

import android.view.View;
import android.widget.AdapterView;

import com.ef.efekta.uiadapter.CourseUiAdapter.CourseType;
import com.ef.efekta.util.EFLogger;

final class LevelNavigationItemClickListener implements AdapterView.OnItemClickListener {
    private LevelNavigationFragment navigationFragment;

    LevelNavigationItemClickListener(LevelNavigationFragment frag) {
        navigationFragment = frag;
    }

    @Override
    public final void onItemClick(AdapterView<?> parentIn, View viewIn, int positionIn, long rowId) {
        int levelIndex = navigationFragment.getLevelIndexForPosition(positionIn);
        // A result of -1 means the tapped position maps to no level, so the tap does nothing.
        if(levelIndex != -1) {
            if(levelIndex != navigationFragment.courseUi.getActiveLevelIndex()) {
                boolean locked = navigationFragment.courseUi.getLevelList().get(levelIndex).isLocked();
                if(locked) {
                    EFLogger.d(LevelNavigationFragment.TAG, "level locked " + locked);
                    navigationFragment.showSorryLevelLockedView();
                }
                else {
                    navigationFragment.pendingLevelIndex = levelIndex;
                    // GE courses ask for confirmation first. Other course types warn the listener,
                    // show the progress view and run the hidden-confirmation step at once, using
                    // the pending index set just above.
                    if(navigationFragment.courseUi.getCourseType() == CourseType.GE) {
                        navigationFragment.showConfirmationView();
                    }
                    else {
                        navigationFragment.levelChangedListener.onLevelWillChange();
                        navigationFragment.progressView.setVisibility(View.VISIBLE);
                        navigationFragment.hiddenConfirmationRunnable.run();
                    }
                }
            }
        }
    }
}
