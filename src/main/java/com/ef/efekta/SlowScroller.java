package com.ef.efekta;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll over a fixed, slow duration. It ends before LevelFieldSetRunnable
 * restores the pager's own scroller.
 */
final class SlowScroller extends Scroller
{
	/**
	 * In milliseconds, like every Scroller duration.
	 */
	private static final int DURATION = 1000;
	
	SlowScroller(LevelFragment fragment, Context context, Interpolator interpolator) 
	{
		super(context, interpolator);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) 
	{
		// The requested duration is ignored, so every scroll takes one second, whatever its
		// distance.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) 
	{
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
