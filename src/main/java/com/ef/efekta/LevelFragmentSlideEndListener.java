/*
 * Last step of the unit-passed popup sequence: once the popup has slid away, the pager scrolls
 * slowly to the next unit and the popup and loading cover are hidden.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LevelFragmentSlideEndListener extends AnimatorListenerAdapter 
{
	private LevelFragmentSlideOutListener slideOutListener;
	
	LevelFragmentSlideEndListener(LevelFragmentSlideOutListener slideOutListener) 
	{
		this.slideOutListener = slideOutListener;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		slideOutListener.fragment.slowScrollPagerToNextUnit();
		slideOutListener.fragment.unitPassedPopup.setVisibility(View.GONE);
		slideOutListener.fragment.loadingCover.setVisibility(View.GONE);
	}
}
