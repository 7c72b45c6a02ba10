package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the level popup once it has slid away, then asks the host to change to the next level.
 */
final class NextLevelPopupHideListener extends AnimatorListenerAdapter 
{
	private LevelFragment fragment;
	
	NextLevelPopupHideListener(LevelFragment fragment) 
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		fragment.levelPassedPopup.setVisibility(View.GONE);
		// Read when the animation ends; with active index 2 the change asked for is 3.
		int next = fragment.courseUiAdapter.getActiveLevelIndex() + 1;
		// The will-change notice is always sent before the confirmation.
		fragment.levelChangedListener.onLevelWillChange();
		fragment.levelChangedListener.onLevelChangeHasConfirmed(next);
	}
}
