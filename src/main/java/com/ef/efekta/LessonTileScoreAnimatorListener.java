/*
 * Writes each frame of a score animation into the tile's score text as a percentage, e.g. 42 shows
 * as "42%".
 */
package com.ef.efekta;

import android.animation.ValueAnimator;

final class LessonTileScoreAnimatorListener implements ValueAnimator.AnimatorUpdateListener 
{
	private LessonTileView view;
	
	LessonTileScoreAnimatorListener(LessonTileView view) 
	{
		this.view = view;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) 
	{
		view.scoreText.setText(String.format("%d%%", animation.getAnimatedValue()));
	}
}
