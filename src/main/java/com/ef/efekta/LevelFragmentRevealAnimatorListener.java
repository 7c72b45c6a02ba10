/*
 * When an animation ends, fades the navigation view in over 300 ms at the given vertical offset
 * and makes the arrow and label clickable.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LevelFragmentRevealAnimatorListener extends AnimatorListenerAdapter
{
	private LevelFragment fragment;
	private float translationY;
	
	LevelFragmentRevealAnimatorListener(LevelFragment fragment, float translationY) 
	{
		this.fragment = fragment;
		this.translationY = translationY;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		// Alpha goes to 0 before VISIBLE so the view never flashes opaque before the fade starts.
		fragment.navigationView.setAlpha(0f);
		fragment.navigationView.setVisibility(View.VISIBLE);
		fragment.navigationView.setTranslationY(translationY);
		fragment.navigationView.animate().alpha(1f).setDuration(300);
		fragment.arrowIcon.setClickable(true);
		fragment.changeLevelLabel.setClickable(true);
	}
}
