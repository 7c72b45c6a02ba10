package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the popup has slid away, advances the pager and hides the popup and cover.
 */
final class LevelFragmentSlideEndListener extends AnimatorListenerAdapter 
{
	private LevelFragmentSlideOutListener outer;
	
	LevelFragmentSlideEndListener(LevelFragmentSlideOutListener outer) 
	{
		this.outer = outer;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		outer.fragment.slowScrollPagerToNextUnit();
		outer.fragment.unitPassedPopup.setVisibility(View.GONE);
		outer.fragment.loadingCover.setVisibility(View.GONE);
	}
}
