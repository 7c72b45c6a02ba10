/*
 * Hides the level-passed popup and loading cover once an animation ends; onAnimationEnd also runs
 * after a cancel, so both are hidden then too.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LevelFragmentHideListener extends AnimatorListenerAdapter 
{
	private LevelFragment fragment;
	
	LevelFragmentHideListener(LevelFragment fragment) 
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		fragment.levelPassedPopup.setVisibility(View.GONE);
		fragment.loadingCover.setVisibility(View.GONE);
	}
}
