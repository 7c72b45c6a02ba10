/*
 * Finishes hiding the level navigation after its animation: the progress view, the navigation
 * fragment's view and the navigation container are hidden, and the fragment is marked not
 * user-visible.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LevelFragmentHideProgressListener extends AnimatorListenerAdapter
{
	private LevelFragment fragment;
	
	LevelFragmentHideProgressListener(LevelFragment fragment) 
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) 
	{
		fragment.levelNavigationFragment.hideProgressView();
		fragment.levelNavigationFragment.getView().setVisibility(View.GONE);
		fragment.levelNavigationFragment.setUserVisibleHint(false);
		fragment.navigationView.setVisibility(View.GONE);
		fragment.loadingCover.setVisibility(View.GONE);
		// The arrow and label become clickable only after everything is hidden.
		fragment.arrowIcon.setClickable(true);
		fragment.changeLevelLabel.setClickable(true);
	}
}
