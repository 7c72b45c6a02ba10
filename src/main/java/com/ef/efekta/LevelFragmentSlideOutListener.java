/*
 * When the popup's first animation ends, waits 4 s, then slides it up by its own height over 1 s
 * and chains LevelFragmentSlideEndListener; a 200 px popup ends at translationY -200.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class LevelFragmentSlideOutListener extends AnimatorListenerAdapter 
{
	final LevelFragment fragment;
	
	LevelFragmentSlideOutListener(LevelFragment fragment) 
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		super.onAnimationEnd(animation);
		fragment.unitPassedPopup.animate()
		.setStartDelay(4000)
		.translationY(-fragment.unitPassedPopup.getHeight())
		.setDuration(1000)
		.setListener(new LevelFragmentSlideEndListener(this));
	}
}
