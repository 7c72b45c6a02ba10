/*
 * Applies a score to a lesson tile: sets the score box visibility, updates the text, and stores
 * the score only when visible.
 */
package com.ef.efekta;

import android.view.View;

import com.ef.efekta.util.EFLogger;

final class LessonTileScoreRunnable implements Runnable 
{
	private LessonTileView view;
	private boolean visible;
	private int score;
	
	LessonTileScoreRunnable(LessonTileView view, boolean visible, int score) 
	{
		this.view = view;
		this.visible = visible;
		this.score = score;
	}
	
	@Override
	public void run() 
	{
		view.scoreBox.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		// isShown needs the view and all its ancestors visible, so with visible false the text is
		// set without animation.
		if (view.scoreText.isShown())
		{
			LessonTileView.animateScore(view, score);
			EFLogger.d(LessonTileView.TAG, "updateScoreWithAnimation");
		}
		else
		{
			view.scoreText.setText(String.format("%d%%", score));
			EFLogger.d(LessonTileView.TAG, "updateScoreInBackground");
		}
		
		if (visible)
			view.score = score;
	}
}
